/*
 * Drives the running app through its Compose UI on a tall screen: opening a series, playing an
 * episode, sharing and closing details, and searching with a type filter. Each test launches a
 * logged-in activity with launchLoggedIn and acts by test tags. It confirms outcomes on screen
 * with waitForTag and in the returned MainViewModel's state.
 */
package com.example

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.AppTestSupport.assertPlayed
import com.example.AppTestSupport.launchLoggedIn
import com.example.AppTestSupport.openTab
import com.example.AppTestSupport.waitFor
import com.example.AppTestSupport.waitForTag
import com.example.viewmodel.NavigationTab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** A tall screen, so that every row and card is composed. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w480dp-h1400dp")
class DetailsAndSearchTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() = AppTestSupport.resetApp()

    /**
     * The card's tag is awaited before the click, because onNodeWithTag fails when no node carries
     * the tag yet.
     */
    private fun openSeries(id: Int) {
        compose.openTab("series")
        compose.waitForTag("grid_item_series_$id")
        compose.onNodeWithTag("grid_item_series_$id").performClick()
    }

    @Test
    fun aSeriesListsItsEpisodesAndPlaysTheServersEpisode() {
        // A server typed without its scheme, as the login accepts it
        val (scenario, _) = compose.launchLoggedIn(AppTestSupport.credentials().copy(serverUrl = AppTestSupport.baseUrl.removePrefix("http://")))
        scenario.use {
            openSeries(301)
            // Waiting for episode 5 ensures the list is composed before episode 2 is tapped. The
            // played URL uses the series path with that episode's own id and extension.
            compose.waitForTag("episode_5")
            compose.onNodeWithTag("episode_2").performClick()
            assertPlayed("${AppTestSupport.baseUrl}series/demo/1234/3012.mp4")
        }
    }

    @Test
    fun backClosesTheDetailsAndShareSendsTheTitle() {
        val (scenario, vm) = compose.launchLoggedIn()
        scenario.use {
            openSeries(302)
            compose.waitForTag("details_share")
            compose.onNodeWithTag("details_share").performClick()
            // Sharing starts a chooser activity that wraps an ACTION_SEND intent, and the intent's
            // subject is the series title.
            val chooser = AppTestSupport.nextStartedActivity()!!
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            @Suppress("DEPRECATION")
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertEquals("City Lights", send.getStringExtra(Intent.EXTRA_SUBJECT))
            // Back goes through the activity's dispatcher. The details must close and leave the
            // series tab and its grid in place.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            waitFor { vm.selectedDetailsItem.value == null }
            compose.waitForTag("grid_item_series_302")
            assertEquals(NavigationTab.SERIES, vm.currentTab.value)
        }
    }

    @Test
    fun searchMatchesEveryTypeFiltersToMoviesAndPlaysAResult() {
        val (scenario, vm) = compose.launchLoggedIn()
        scenario.use {
            compose.openTab("search")
            compose.onNodeWithTag("search_field").performTextInput("kids")
            // One query matches live, movie and series items, and the results come in that type
            // order.
            waitFor { vm.searchResults.value.map { it.id } == listOf("live_105", "vod_204", "series_303") }
            compose.waitForTag("grid_item_series_303")
            // The movie filter narrows the same query to movies. Tapping a movie result plays it
            // at once and opens no details.
            compose.onNodeWithTag("search_filter_vod").performClick()
            waitFor { vm.searchResults.value.map { it.id } == listOf("vod_204") }
            compose.waitForTag("grid_item_vod_204")
            compose.onNodeWithTag("grid_item_vod_204").performClick()
            assertPlayed("${AppTestSupport.baseUrl}movie/demo/1234/204.mp4")
            assertNull(vm.selectedDetailsItem.value)
        }
    }
}
