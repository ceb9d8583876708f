/*
 * Shared setup and helpers for the Robolectric UI tests. resetApp must run before each test, so
 * that stored preferences, static caches, the view model factory and queued activity starts from
 * an earlier test are cleared. A test then saves a session, launches MainActivity, gets the
 * activity's own MainViewModel and waits on its state and on test tags. Helpers read the intents
 * the app started to check playback.
 */
package com.example

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.PreferencesManager
import com.example.data.model.XtreamCredentials
import com.example.data.repository.XtreamRepositoryImpl
import com.example.stubs.AppLauncher
import com.example.stubs.XtreamStubServer
import com.example.viewmodel.MainViewModel
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf

/** The stand-in server, shared by every test of a sandbox, and the app state each test starts from. */
object AppTestSupport {
    /**
     * Held in the object, so all tests in a sandbox use one server instance.
     */
    val server = XtreamStubServer()
    /**
     * The server starts on first access of baseUrl. Tests append paths directly, as in baseUrl +
     * "live/demo/1234/104.ts", so the returned URL ends with a slash.
     */
    val baseUrl: String by lazy { server.start() }

    /**
     * A getter rather than a stored value, so each access gets the Application of the current
     * test.
     */
    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** Forgets everything a previous test left: preferences and the process-wide state. */
    fun resetApp() {
        // commit writes synchronously, so the preferences are empty before the activity launches.
        app.getSharedPreferences("yamor_tv_prefs", 0).edit().clear().commit()
        // Calls clearCache on a newly built repository.
        XtreamRepositoryImpl().clearCache()
        // Only static fields can be set with a null receiver. Fields named "cached..." are reset
        // to an empty list when their type is a List and to null otherwise.
        MainViewModel::class.java.declaredFields.filter { it.name.startsWith("cached") }.forEach {
            // The fields are private, so access must be opened before the set below.
            it.isAccessible = true
            it.set(null, if (List::class.java.isAssignableFrom(it.type)) emptyList<Any>() else null)
        }
        // The factory keeps the first test's Application, and with it that test's preferences.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply {
            // Clearing the field makes the next ViewModelProvider build a new factory with this
            // test's Application.
            isAccessible = true
            set(null, null)
        }
        // Drains the started-activity queue, so assertPlayed and nextStartedActivity see only
        // intents from this test.
        while (shadowOf(app).nextStartedActivity != null) Unit
    }

    /**
     * The defaults demo and 1234 appear in the stream URLs the tests expect, as in
     * "movie/demo/1234/205.mkv".
     */
    fun credentials(user: String = "demo", code: String = "1234") =
        XtreamCredentials(serverUrl = baseUrl, username = user, password = code, profileName = "Test")

    /**
     * Stores the session before launch, so the app starts logged in.
     */
    fun saveSession(creds: XtreamCredentials = credentials()) = PreferencesManager(app).saveCredentials(creds)

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    /**
     * Returns the activity's own view model, the same instance its screens observe.
     */
    fun viewModelOf(scenario: ActivityScenario<MainActivity>): MainViewModel {
        // onActivity runs its block before returning, so vm is set by the return.
        lateinit var vm: MainViewModel
        scenario.onActivity { vm = ViewModelProvider(it)[MainViewModel::class.java] }
        return vm
    }

    /**
     * Polls until cond holds or 20 seconds pass.
     */
    fun waitFor(timeoutMs: Long = 20_000, cond: () -> Boolean) = AppLauncher.waitFor(timeoutMs, cond)

    fun ComposeTestRule.waitForTag(tag: String) = AppLauncher.waitForTag(this, tag)

    /**
     * Calls waitForIdle on every poll, so recompositions have settled before the nodes are
     * counted.
     */
    fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) {
        waitForIdle()
        waitFor {
            waitForIdle()
            onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
        }
    }

    /**
     * Logs in through the login screen against the given server, which defaults to baseUrl.
     */
    fun ComposeTestRule.logIn(user: String, code: String, server: String = baseUrl) =
        AppLauncher.logIn(this, server, user, code)

    /** Starts the app with a saved session and waits for its home rows. */
    fun ComposeTestRule.launchLoggedIn(creds: XtreamCredentials = credentials()): Pair<ActivityScenario<MainActivity>, MainViewModel> {
        // The session is saved before launch, so the app opens straight on the tabs.
        saveSession(creds)
        val scenario = launch()
        val vm = viewModelOf(scenario)
        // Waits until homeRows holds exactly three rows, then until the home list is composed.
        waitFor { vm.homeRows.value.size == 3 }
        waitForTag("home_screen_lazy_column")
        return scenario to vm
    }

    /** Opens a tab through the bottom bar. */
    fun ComposeTestRule.openTab(tab: String) {
        // The "nav_tab_" tags belong to the bottom bar, which exists only in the phone layout of
        // YamorTvApp.
        onNodeWithTag("nav_tab_$tab").performClick()
        waitForIdle()
    }

    /** Asserts that the last activity started is the external player with this stream URL. */
    fun assertPlayed(url: String) {
        // Consumes the next queued intent and fails if none was started.
        val intent = requireNotNull(nextStartedActivity()) { "nothing was started" }
        // Checks the action, the target package and the data URL.
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("com.aistudio.player53.xqyza", intent.`package`)
        assertEquals(url, intent.dataString)
    }

    /** The next activity the app started, e.g. the external player. */
    fun nextStartedActivity(): Intent? = shadowOf(app).nextStartedActivity
}
