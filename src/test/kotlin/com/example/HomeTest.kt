/*
 * Checks the home screen of a logged-in app on a tall screen: the titled rows and their cards, the
 * banner, taps on row items and the see-all link. Taps are made through test tags, and outcomes
 * are read from the composed UI and from MainViewModel's homeRows, selectedDetailsItem and
 * currentTab.
 */
package com.example

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.AppTestSupport.assertPlayed
import com.example.AppTestSupport.launchLoggedIn
import com.example.AppTestSupport.openTab
import com.example.AppTestSupport.waitFor
import com.example.AppTestSupport.waitForTag
import com.example.AppTestSupport.waitForText
import com.example.data.model.ContentType
import com.example.viewmodel.NavigationTab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** A tall screen, so that every row and card is composed. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w480dp-h1400dp")
class HomeTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() = AppTestSupport.resetApp()

    @Test
    fun homeShowsTheCatalogueRowsAndABannerOfMoviesAndSeries() {
        val (scenario, vm) = compose.launchLoggedIn()
        scenario.use {
            listOf("قنوات البث المباشر والرياضة", "أحدث الأفلام المضافة", "أحدث المسلسلات", "Sky Sports HD", "Desert Storm", "City Lights")
                .forEach { compose.waitForText(it) }
            // The banner draws only from movie and series rows, so its title must be one of their
            // item titles. Which title is shown is left open.
            val bannerTitles = vm.homeRows.value.filter { it.contentType != ContentType.LIVE }
                .flatMap { row -> row.items.map { it.title } }
            compose.waitForTag("banner_title")
            // The banner's text is read from its semantics node. single() fails unless the node
            // holds exactly one text.
            val shown = compose.onNodeWithTag("banner_title").fetchSemanticsNode()
                .config[SemanticsProperties.Text].single().text
            assertTrue(shown in bannerTitles)
        }
    }

    @Test
    fun rowTapsPlayLiveAndMoviesAndOpenSeriesDetails() {
        val (scenario, vm) = compose.launchLoggedIn()
        scenario.use {
            val base = AppTestSupport.baseUrl
            compose.onNodeWithTag("row_item_live_103").performClick()
            assertPlayed("${base}live/demo/1234/103.ts")
            // Each row tap is made from the home tab, so the tab is reopened after the previous
            // item played.
            compose.openTab("home")
            compose.waitForTag("row_item_vod_201")
            compose.onNodeWithTag("row_item_vod_201").performClick()
            assertPlayed("${base}movie/demo/1234/201.mkv")
            compose.openTab("home")
            compose.waitForTag("row_item_series_301")
            // A series tap does not play. It opens details, which is shown by the back control and
            // by selectedDetailsItem's id.
            compose.onNodeWithTag("row_item_series_301").performClick()
            compose.waitForTag("details_back")
            assertEquals("series_301", vm.selectedDetailsItem.value?.id)
        }
    }

    @Test
    fun seeAllOnTheMoviesRowOpensTheMoviesTab() {
        val (scenario, vm) = compose.launchLoggedIn()
        scenario.use {
            // The see-all tag is built from the row's title, with underscores in place of spaces.
            compose.onNodeWithTag("see_all_أحدث_الأفلام_المضافة").performClick()
            waitFor { vm.currentTab.value == NavigationTab.MOVIES }
            compose.waitForText("الأفلام")
        }
    }
}
