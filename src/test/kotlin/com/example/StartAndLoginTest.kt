/*
 * Covers app start and the login screen on a tall screen: which screen opens with and without a
 * saved session, what an active account loads, and how refused or blank logins are reported. Tests
 * launch MainActivity through AppTestSupport, type credentials with logIn and read the activity's
 * MainViewModel through viewModelOf. PreferencesManager and the server's requestCount show whether
 * a session was saved or the server was called.
 */
package com.example

import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.AppTestSupport.logIn
import com.example.AppTestSupport.openTab
import com.example.AppTestSupport.waitFor
import com.example.AppTestSupport.waitForTag
import com.example.AppTestSupport.waitForText
import com.example.data.local.PreferencesManager
import com.example.data.model.ContentType
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** A tall screen, so that every row and card is composed. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w480dp-h1400dp")
class StartAndLoginTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() = AppTestSupport.resetApp()

    @Test
    fun startsOnLoginWithoutSessionAndOnHomeWithOne() {
        // The test launches twice. Without a session the first launch shows the login button, and
        // after saveSession the second opens on the home tab with live channels.
        AppTestSupport.launch().use {
            compose.waitForTag("login_button")
        }
        AppTestSupport.saveSession()
        AppTestSupport.launch().use {
            compose.waitForTag("nav_tab_home")
            compose.waitForText("Sky Sports HD")
        }
    }

    @Test
    fun activeAccountLoadsCatalogueAndAccountFacts() {
        AppTestSupport.launch().use { scenario ->
            val vm = AppTestSupport.viewModelOf(scenario)
            compose.waitForTag("login_button")
            compose.logIn("demo", "1234")
            waitFor { vm.homeRows.value.size == 3 }
            // associate keeps only the last row of each type, so these lookups rely on one row per
            // content type.
            val rows = vm.homeRows.value.associate { it.contentType to it.items.map { item -> item.title } }
            assertEquals(listOf("beIN SPORTS 1 FHD", "Sky Sports HD"), rows[ContentType.LIVE])
            assertEquals(5, rows[ContentType.VOD]!!.size)
            assertEquals(3, rows[ContentType.SERIES]!!.size)
            assertEquals(listOf(3, 3, 2), listOf(vm.liveCategories, vm.vodCategories, vm.seriesCategories).map { it.value.size })
            assertEquals("1 / 2", vm.settings.value.activeConnections)
            compose.openTab("settings")
            compose.waitForText("2027-06-30", substring = true)
        }
    }

    @Test
    fun refusedLoginsShowTheAppsMessageAndSaveNoSession() {
        // Binding port 0 and closing the socket at once gives a local port with nothing listening,
        // so the third attempt cannot connect.
        val closedPort = ServerSocket(0).use { it.localPort }
        AppTestSupport.launch().use { scenario ->
            val vm = AppTestSupport.viewModelOf(scenario)
            compose.waitForTag("login_button")
            // All attempts share one launch. For each one, waitFor sees loginError set, the
            // on-screen message is compared, and neither the view model nor PreferencesManager may
            // report a login.
            listOf(
                Triple("demo", "9999", AppTestSupport.baseUrl) to "كود غير صالح",
                Triple("old", "0000", AppTestSupport.baseUrl) to "الاشتراك منتهي الصلاحية",
                Triple("demo", "1234", "http://127.0.0.1:$closedPort/") to "تعذر الاتصال بالسيرفر. تحقق من اتصال الإنترنت"
            ).forEach { (attempt, message) ->
                compose.logIn(attempt.first, attempt.second, attempt.third)
                waitFor { vm.loginError.value != null }
                compose.waitForTag("login_error")
                compose.onNodeWithTag("login_error").assertTextEquals(message)
                assertFalse(vm.isLoggedIn.value)
                assertFalse(PreferencesManager(AppTestSupport.app).isLoggedIn)
            }
        }
    }

    @Test
    fun blankCodeDoesNotCallTheServer() {
        AppTestSupport.launch().use {
            compose.waitForTag("login_button")
            val before = AppTestSupport.server.requestCount
            // A code made only of a space counts as blank. The app rejects it locally, so the
            // server's request count stays the same.
            compose.logIn("demo", " ")
            compose.waitForTag("login_error")
            compose.onNodeWithTag("login_error").assertTextEquals("املأ كل الحقول")
            assertEquals(before, AppTestSupport.server.requestCount)
        }
    }
}
