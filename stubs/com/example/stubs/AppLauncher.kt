/**
 * Stand-in for an Android device: the README's start command runs this class under Robolectric
 * (it is not one of the tests). It starts the stand-in server on a free port of 127.0.0.1 and
 * launches MainActivity as Android would. Given -Dapp.user and -Dapp.code it types the server's
 * address, that user and code into the login screen, presses log in and waits for the home tab.
 * It prints the texts on screen and writes target/screen.png.
 */
package com.example.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.MainActivity
import java.io.File
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class AppLauncher {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val server = XtreamStubServer()
        val baseUrl = server.start()
        println("Stand-in server: $baseUrl (accounts in stubs/catalogue.json)")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitForTag(compose, "login_button")
            val user = System.getProperty("app.user")
            val code = System.getProperty("app.code")
            if (!user.isNullOrBlank() && !code.isNullOrBlank()) {
                logIn(compose, baseUrl, user, code)
                runCatching { waitForTag(compose, "home_screen_lazy_column"); waitForTag(compose, "banner_title") }
                    .onFailure { println("The login screen stayed: see its message below.") }
            }
            println("Texts on screen:")
            compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
                .fetchSemanticsNodes()
                .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
                .forEach { println("  $it") }
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val out = File("target/screen.png")
                out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Screenshot: ${out.absolutePath}")
            }
        }
        server.stop()
    }

    companion object {
        /** Types the server address, user and code into the login screen and presses log in. */
        fun logIn(compose: ComposeTestRule, serverUrl: String, user: String, code: String) {
            listOf("login_server_url" to serverUrl, "login_username" to user, "login_code" to code).forEach { (tag, text) ->
                compose.onNodeWithTag(tag).performTextClearance()
                compose.onNodeWithTag(tag).performTextInput(text)
            }
            compose.onNodeWithTag("login_button").performClick()
        }

        /** Runs the main looper, with its delayed tasks, until cond holds, while the IO threads answer. */
        fun waitFor(timeoutMs: Long = 20_000, cond: () -> Boolean) {
            val end = System.currentTimeMillis() + timeoutMs
            while (!cond()) {
                check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(5)
            }
        }

        fun waitForTag(compose: ComposeTestRule, tag: String) {
            compose.waitForIdle()
            waitFor {
                compose.waitForIdle()
                compose.onAllNodesWithTag(tag, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
            }
        }
    }
}
