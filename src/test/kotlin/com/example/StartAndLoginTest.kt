package com.example

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.AppTestSupport.logIn
import com.example.AppTestSupport.waitFor
import com.example.AppTestSupport.waitForTag
import com.example.AppTestSupport.waitForText
import com.example.data.local.PreferencesManager
import com.example.data.model.ContentType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartAndLoginTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() = AppTestSupport.resetApp()

    @Test
    fun startsOnLoginWithoutSessionAndOnHomeWithOne() {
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
        val scenario = AppTestSupport.launch()
        val vm = AppTestSupport.viewModelOf(scenario)
        compose.logIn("demo", "1234")
        waitFor { vm.homeRows.value.size == 3 }
        val rows = vm.homeRows.value.associate { it.contentType to it.items.map { item -> item.title } }
        assertEquals(listOf("beIN SPORTS 1 FHD", "Sky Sports HD"), rows[ContentType.LIVE])
        assertEquals(5, rows[ContentType.VOD]!!.size)
        assertEquals(3, rows[ContentType.SERIES]!!.size)
        assertEquals(3, vm.liveCategories.value.size)
        assertEquals(3, vm.vodCategories.value.size)
        assertEquals(2, vm.seriesCategories.value.size)
        assertEquals("2027-06-30", vm.settings.value.expDate)
        assertEquals("1 / 2", vm.settings.value.activeConnections)
        compose.onNodeWithTag("nav_tab_settings").performClick()
        compose.waitForText("2027-06-30", substring = true)
        scenario.close()
    }
}
