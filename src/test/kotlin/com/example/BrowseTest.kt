/*
 * Runs the browsing flows through the phone layout against the server: filtering and searching the
 * live, movie and series grids, playing, opening details, marking favourites and downloading. Each
 * test resets the app, launches already logged in and opens a tab through the bottom bar. Cards
 * are found by their "grid_item_" test tags, and outcomes are checked through started intents, the
 * DownloadManager shadow and the view model.
 */
package com.example

import android.app.DownloadManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.AppTestSupport.assertPlayed
import com.example.AppTestSupport.launchLoggedIn
import com.example.AppTestSupport.openTab
import com.example.AppTestSupport.waitFor
import com.example.AppTestSupport.waitForTag
import com.example.AppTestSupport.waitForText
import com.example.viewmodel.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** A tall screen, so that every row and card is composed. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w480dp-h1400dp")
class BrowseTest {
    /**
     * An empty rule, because each test launches MainActivity itself through ActivityScenario.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Runs before every test, so no test sees another's preferences, caches or started activities.
     */
    @Before
    fun setUp() = AppTestSupport.resetApp()

    /** The ids of the grid cards on screen, e.g. "live_101". */
    private fun shownCards(): List<String> {
        // The grid must be idle before its tags are read.
        compose.waitForIdle()
        // Keeps every tag starting with "grid_item_", in semantics tree order, and strips the
        // prefix, so "grid_item_live_101" becomes "live_101".
        return compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.TestTag)).fetchSemanticsNodes()
            .map { it.config[SemanticsProperties.TestTag] }
            .filter { it.startsWith("grid_item_") }
            .map { it.removePrefix("grid_item_") }
    }

    /**
     * Compares whole lists, so order matters and an extra card fails the wait until the timeout.
     */
    private fun waitForCards(vararg ids: String) = waitFor { shownCards() == ids.toList() }

    @Test
    fun liveTvFiltersByCategoryAndSearchAndPlaysAChannel() {
        val (scenario, _) = compose.launchLoggedIn()
        scenario.use {
            compose.openTab("live_tv")
            waitForCards("live_101", "live_102")
            compose.onNodeWithText("Sports").performClick()
            waitForCards("live_103", "live_104")
            compose.onNodeWithTag("live_search_field").performTextInput("sky")
            waitForCards("live_104")
            compose.onNodeWithTag("grid_item_live_104").performClick()
            // Built from baseUrl, the default credentials demo and 1234, and the channel id with a
            // .ts suffix.
            assertPlayed("${AppTestSupport.baseUrl}live/demo/1234/104.ts")
            // After playback starts, the live screen must still show the match schedule image.
            compose.waitForTag("match_schedule_image")
        }
    }

    @Test
    fun moviesFilterByCategoryAndSearchAndPlayWithTheirExtension() {
        val (scenario, _) = compose.launchLoggedIn()
        scenario.use {
            compose.openTab("movies")
            waitForCards("vod_201", "vod_202")
            compose.onNodeWithText("Drama").performClick()
            waitForCards("vod_203", "vod_205")
            compose.onNodeWithTag("categories_search_icon_button").performClick()
            // Matches the only node that accepts text input, the field opened by the search icon.
            compose.onNode(hasSetTextAction()).performTextInput("night")
            waitForCards("vod_205")
            compose.onNodeWithTag("grid_item_vod_205").performClick()
            // The movie URL ends in .mkv here and .mp4 in the download test, so the extension
            // depends on the item.
            assertPlayed("${AppTestSupport.baseUrl}movie/demo/1234/205.mkv")
        }
    }

    @Test
    fun aSeriesCardOpensItsDetails() {
        // Checks both the visible back control and the item held by the view model.
        val (scenario, vm) = compose.launchLoggedIn()
        scenario.use {
            compose.openTab("series")
            waitForCards("series_301", "series_302")
            compose.onNodeWithTag("grid_item_series_302").performClick()
            compose.waitForTag("details_back")
            // The title comes from the view model's selected item, not from the screen.
            assertEquals("City Lights", vm.selectedDetailsItem.value?.title)
        }
    }

    @Test
    fun aFavouriteShowsOnItsCardAndIsKept() {
        // The favourite toggle's content description flips when clicked.
        val (scenario, _) = compose.launchLoggedIn()
        scenario.use {
            compose.openTab("movies")
            waitForCards("vod_201", "vod_202")
            compose.onNodeWithTag("favorite_vod_201").assert(hasContentDescription("Add favourite")).performClick()
            compose.onNodeWithTag("favorite_vod_201").assert(hasContentDescription("Remove favourite"))
            // A newly built MainViewModel sees the favourite, so it was stored outside the
            // activity's view model.
            assertTrue("vod_201" in MainViewModel(AppTestSupport.app).favorites.value)
        }
    }

    @Test
    fun theDownloadControlEnqueuesTheStreamsUrl() {
        // The download control must enqueue exactly one request with the stream URL and the title.
        val (scenario, _) = compose.launchLoggedIn()
        scenario.use {
            compose.openTab("movies")
            waitForCards("vod_201", "vod_202")
            compose.onNodeWithTag("download_vod_202").performClick()
            val downloads = shadowOf(AppTestSupport.app.getSystemService(DownloadManager::class.java))
            assertEquals(1, downloads.requestCount)
            // Tries request ids 0 to 3 and takes the first one found. firstNotNullOf throws if
            // none of them exists.
            val request = shadowOf((0L..3L).firstNotNullOf { downloads.getRequest(it) })
            assertEquals("${AppTestSupport.baseUrl}movie/demo/1234/202.mp4", request.uri.toString())
            assertEquals("Desert Storm", request.title)
        }
    }

    @Test
    fun aSearchThatMatchesNothingSaysSo() {
        // A search with no match must show the Arabic text below and leave no cards.
        val (scenario, _) = compose.launchLoggedIn()
        scenario.use {
            compose.openTab("live_tv")
            compose.onNodeWithTag("live_search_field").performTextInput("zzz")
            // The test depends on this exact Arabic string appearing on screen.
            compose.waitForText("لا توجد نتائج مطابقة")
            assertEquals(emptyList<String>(), shownCards())
        }
    }
}
