/*
 * Exercises the settings tab of a logged-in app on the default screen size: language, theme and
 * accent colours, the server dialog, refresh, logout and the sidebar shown on a device without a
 * touchscreen. Persistence is checked by building a fresh MainViewModel on AppTestSupport.app and
 * reading its settings, credentials or isLoggedIn. Colours are checked by drawing the activity's
 * window into a bitmap and reading single pixels, which needs native graphics mode.
 */
package com.example

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.AppTestSupport.launchLoggedIn
import com.example.AppTestSupport.openTab
import com.example.AppTestSupport.waitFor
import com.example.AppTestSupport.waitForTag
import com.example.AppTestSupport.waitForText
import com.example.data.model.AccentColorChoice
import com.example.data.model.AppLanguage
import com.example.data.model.ContentType
import com.example.ui.theme.YamorDarkBg
import com.example.viewmodel.MainViewModel
import com.example.viewmodel.NavigationTab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The default screen size: Robolectric freezes a dialog with text fields under a size qualifier. */
@RunWith(AndroidJUnit4::class)
class SettingsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() = AppTestSupport.resetApp()

    @Test
    fun englishTurnsTheBottomBarLabelsAndIsKept() {
        val (scenario, _) = compose.launchLoggedIn()
        scenario.use {
            compose.openTab("settings")
            compose.onNodeWithTag("language_en").performClick()
            listOf("Home", "Live", "Movies", "Series", "Settings", "Search").forEach { compose.waitForText(it) }
            // A new view model reads the stored settings, so English there shows that the choice
            // was saved and not only applied on screen.
            assertEquals(AppLanguage.ENGLISH, MainViewModel(AppTestSupport.app).settings.value.language)
            compose.openTab("home")
            compose.waitForText("Welcome to YAMOR TV", substring = true)
        }
    }

    /** The colour of one pixel of the screen as drawn. */
    private fun pixel(scenario: ActivityScenario<MainActivity>, x: Int, y: Int): Int {
        // waitForIdle lets pending recompositions finish before the window is drawn. color is a
        // var so that the value read inside onActivity can be returned.
        compose.waitForIdle()
        var color = 0
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // x and y must lie inside the decor view's width and height, or getPixel throws.
            color = bitmap.getPixel(x, y)
        }
        return color
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun themeModeAndAccentChangeTheThemesColours() {
        val (scenario, _) = compose.launchLoggedIn()
        scenario.use {
            compose.openTab("settings")
            // The rocket mode switch is on: its track is the theme's primary colour.
            val track = compose.onNodeWithTag("rocket_mode_switch").performScrollTo().fetchSemanticsNode().boundsInRoot
            // The test samples two points at the track's vertical centre: 8 pixels inside the
            // switch's left edge, read as track colour, and 4 pixels past its right edge, read as
            // background.
            val trackX = track.left.toInt() + 8
            val trackY = track.center.y.toInt()
            val backgroundX = track.right.toInt() + 4
            // Before any change, the track must be the blue accent's primary colour and the
            // background must be YamorDarkBg.
            assertEquals(AccentColorChoice.BLUE.primaryColor.toArgb(), pixel(scenario, trackX, trackY))
            assertEquals(YamorDarkBg.toArgb(), pixel(scenario, backgroundX, trackY))
            compose.onNodeWithTag("accent_gold").performScrollTo().performClick()
            compose.onNodeWithTag("theme_day").performScrollTo().performClick()
            // The earlier coordinates are reused after the gold accent and day theme are picked.
            // This relies on the scroll putting the switch back where it was.
            compose.onNodeWithTag("rocket_mode_switch").performScrollTo()
            assertEquals(AccentColorChoice.GOLD.primaryColor.toArgb(), pixel(scenario, trackX, trackY))
            assertEquals(0xFFF8FAFC.toInt(), pixel(scenario, backgroundX, trackY))
        }
    }

    @Test
    fun theServerDialogSwitchesToAnotherAccountOnlyWhenComplete() {
        val (scenario, vm) = compose.launchLoggedIn()
        scenario.use {
            compose.openTab("settings")
            compose.onNodeWithTag("settings_server").performScrollTo().performClick()
            compose.onNodeWithTag("server_dialog_username").performTextClearance()
            // Saving with the username cleared must be refused with the fill-every-field message,
            // and the demo account must stay in place.
            compose.onNodeWithTag("server_dialog_save").performClick()
            compose.waitForText("املأ كل الحقول / Fill in every field")
            assertEquals("demo", vm.credentials.value.username)

            compose.onNodeWithTag("server_dialog_username").performTextInput("kids")
            compose.onNodeWithTag("server_dialog_password").performTextClearance()
            compose.onNodeWithTag("server_dialog_password").performTextInput("5678")
            // Once every field is filled, saving switches to the kids account. The live row and
            // movie categories reload for it, the new username is stored and the dialog closes.
            compose.onNodeWithTag("server_dialog_save").performClick()
            waitFor { vm.homeRows.value.firstOrNull { it.contentType == ContentType.LIVE }?.items?.map { it.title } == listOf("Cartoon Kids", "Baby TV") }
            assertEquals(listOf("Kids Movies"), vm.vodCategories.value.map { it.categoryName })
            assertEquals("kids", MainViewModel(AppTestSupport.app).credentials.value.username)
            assertTrue(compose.onAllNodesWithTag("server_dialog_save").fetchSemanticsNodes().isEmpty())
        }
    }

    @Test
    fun savingAnotherAccountWhileTheCatalogueLoadsEndsOnThatAccountsCatalogue() {
        AppTestSupport.saveSession()
        val vm = MainViewModel(AppTestSupport.app) // starts loading demo's catalogue
        // The credentials change while the first load is still running. The wait ends only when
        // loading has stopped and rows exist, and the categories must then belong to the kids
        // account.
        vm.updateCredentials(AppTestSupport.credentials("kids", "5678"))
        waitFor { !vm.isLoading.value && vm.homeRows.value.isNotEmpty() }
        assertEquals(listOf("Kids Movies"), vm.vodCategories.value.map { it.categoryName })
    }

    @Test
    fun refreshAsksTheServerAgainAndLogOutForgetsTheSession() {
        val (scenario, vm) = compose.launchLoggedIn()
        scenario.use {
            compose.openTab("settings")
            val before = AppTestSupport.server.requestCount
            compose.onNodeWithTag("settings_refresh").performScrollTo().performClick()
            // Refresh counts as done when loading has stopped, three home rows are back and at
            // least seven more requests have reached the server.
            waitFor { !vm.isLoading.value && vm.homeRows.value.size == 3 && AppTestSupport.server.requestCount >= before + 7 }
            compose.onNodeWithTag("settings_logout").performScrollTo().performClick()
            compose.waitForTag("login_button")
            // A fresh view model shows that logout cleared the stored session and not only the
            // screen.
            assertFalse(MainViewModel(AppTestSupport.app).isLoggedIn.value)
        }
    }

    @Test
    fun aTvShowsTheSidebarWhoseTabsSwitchThePane() {
        // With the touchscreen feature turned off, the app shows the sidebar in place of the
        // bottom bar.
        shadowOf(AppTestSupport.app.packageManager).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false)
        val (scenario, vm) = compose.launchLoggedIn()
        scenario.use {
            compose.waitForTag("yamor_tv_sidebar")
            assertTrue(compose.onAllNodesWithTag("yamor_bottom_nav_bar").fetchSemanticsNodes().isEmpty())
            // This is a lambda, so the sidebar's left edge is read again after the language
            // changes.
            val sidebarLeft = { compose.onNodeWithTag("yamor_tv_sidebar").fetchSemanticsNode().boundsInRoot.left }
            assertTrue(sidebarLeft() > 0f) // Arabic lays the sidebar out from the right
            compose.onNodeWithTag("tv_sidebar_tab_settings").performClick()
            compose.onNodeWithTag("language_en").performScrollTo().performClick()
            compose.waitForIdle()
            // English lays the sidebar out from the left, so its left edge moves to 0.
            assertEquals(0f, sidebarLeft())
            compose.onNodeWithTag("tv_sidebar_tab_movies").performClick()
            waitFor { vm.currentTab.value == NavigationTab.MOVIES }
            compose.waitForTag("categories_grid")
        }
    }
}
