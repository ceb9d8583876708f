/*
 * Chooses what the logged-in app shows: the login screen, a details screen, or the tab content in
 * one of two layouts. The state comes from MainViewModel flows. A TV check picks between a fixed
 * sidebar, drawn in RTL for Arabic, and a Scaffold with a bottom navigation bar. Error messages go
 * to one shared snackbar host state, shown either by the Scaffold or by an overlay. The server
 * dialog is drawn last, so it covers whichever layout is active.
 */
package com.example.ui.screens

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.LocalMovies
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.AppLanguage
import com.example.data.model.ContentType
import com.example.ui.components.ServerConnectionDialog
import com.example.ui.components.SidebarNavItem
import com.example.ui.components.YamorTvSidebar
import com.example.viewmodel.MainViewModel
import com.example.viewmodel.NavigationTab

/**
 * Root composable of the app. It only reads view model state and sends user actions back as calls,
 * such as selectTab and closeServerDialog.
 */
@Composable
fun YamorTvApp(
    viewModel: MainViewModel,
    modifier: Modifier = Modifier
) {
    // Used only by the TV check below.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // Each collectAsState recomposes this function when its flow emits.
    val isLoggedIn by viewModel.isLoggedIn.collectAsState()
    val currentTab by viewModel.currentTab.collectAsState()
    val selectedDetailsItem by viewModel.selectedDetailsItem.collectAsState()
    val showServerDialog by viewModel.showServerDialog.collectAsState()
    val credentials by viewModel.credentials.collectAsState()
    val errorMsg by viewModel.errorMessage.collectAsState()
    val settings by viewModel.settings.collectAsState()

    // Remembered once and shared by the Scaffold's host and the overlay host, so one error message
    // never needs two states.
    val snackbarHostState = remember { SnackbarHostState() }

    // Detect TV mode via system UiModeManager and system feature flags
    val isTv = remember(configuration.screenWidthDp, configuration.orientation) {
        // The remember block reruns only when the screen width or orientation changes. Otherwise
        // the result of the first check is kept.
        val pm = context.packageManager
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        val isTvType = uiModeManager != null && uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
        val hasLeanback = pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
        val hasTv = pm.hasSystemFeature(PackageManager.FEATURE_TELEVISION)
        val noTouchscreen = !pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)
        // Any one signal is enough. For example, a phone-sized device that reports no touchscreen
        // gets the TV sidebar layout.
        isTvType || hasLeanback || hasTv || noTouchscreen
    }

    // Keyed on the message text, so the same message arriving twice in a row does not show a
    // second snackbar. A null message shows nothing.
    LaunchedEffect(errorMsg) {
        // When errorMsg changes while a snackbar is still showing, the effect restarts and its
        // earlier coroutine is cancelled, so the newer message takes over.
        errorMsg?.let {
            // showSnackbar suspends until the snackbar is dismissed or times out.
            snackbarHostState.showSnackbar(it)
        }
    }

    // Returning early here also means the server dialog below is never shown while logged out.
    if (!isLoggedIn) {
        // The caller's modifier is passed on, so the login screen fills the same space as the main
        // layout.
        LoginScreen(viewModel = viewModel, modifier = modifier)
        // Returning here skips everything below, including the overlay snackbar host.
        return
    }

    // Back from any tab other than Home returns to the Home tab
    if (selectedDetailsItem == null && currentTab != NavigationTab.HOME) {
        // Only registered while no details item is open. On Home, back is left to the system
        // default.
        BackHandler {
            // Back returns to Home in a single step, not to the tab viewed before.
            viewModel.selectTab(NavigationTab.HOME)
        }
    }

    // An open details item replaces the whole tab layout, including the sidebar or bottom bar.
    selectedDetailsItem?.let { item ->
        DetailsScreen(item = item, viewModel = viewModel)
    } ?: run {
        // The TV layout sets its own layout direction; the phone branch leaves the inherited
        // direction as it is.
        if (isTv) {
            // --- TV Display Mode: Fixed Sidebar for Horizontal Remote Interaction ---
            CompositionLocalProvider(LocalLayoutDirection provides if (settings.language == AppLanguage.ARABIC) LayoutDirection.Rtl else LayoutDirection.Ltr) {
                // With Rtl, Arrangement.Start puts the sidebar on the right edge and the content
                // to its left.
                Row(
                    modifier = modifier
                        .fillMaxSize()
                        .background(MaterialTheme.colorScheme.background),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // 1. Vertical tab sidebar
                    YamorTvSidebar(
                        currentTab = currentTab,
                        language = settings.language,
                        accentColor = settings.accentColor.primaryColor,
                        onTabSelected = { viewModel.selectTab(it) }
                    )

                    // 2. Content of the selected tab
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                    ) {
                        // The pane gets whatever width the sidebar leaves, because of the weight
                        // of 1f.
                        ContentTabPane(currentTab = currentTab, viewModel = viewModel)
                    }
                }
            }
        } else {
            // --- Mobile Display Mode: Bottom Navigation ---
            Scaffold(
                modifier = modifier
                    .fillMaxSize(),
                bottomBar = {
                    YamorBottomBar(
                        currentTab = currentTab,
                        language = settings.language,
                        primaryColor = settings.accentColor.primaryColor,
                        onTabSelected = { viewModel.selectTab(it) }
                    )
                },
                snackbarHost = {
                    SnackbarHost(hostState = snackbarHostState)
                },
                contentWindowInsets = WindowInsets.safeDrawing
            ) { innerPadding ->
                // Mount active tab screen inside the scaffold padding
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.colorScheme.background)
                        .padding(innerPadding)
                ) {
                    // innerPadding covers the bottom bar and the safe-drawing insets given to the
                    // Scaffold.
                    ContentTabPane(currentTab = currentTab, viewModel = viewModel)
                }
            }
        }
    }

    // The phone layout's Scaffold holds its own snackbar host; the TV layout and the details
    // screen show the messages here.
    if (isTv || selectedDetailsItem != null) {
        // Drawn after the layout, so it sits on top of it at the bottom centre.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
            // Shares the same state as the Scaffold host, so a message shows in whichever host is
            // present.
            SnackbarHost(hostState = snackbarHostState)
        }
    }

    // Render server configuration dialog when requested
    if (showServerDialog) {
        // Shown over whichever screen is active, including the details screen.
        ServerConnectionDialog(
            currentCredentials = credentials,
            onSave = { creds -> viewModel.updateCredentials(creds) },
            onDismiss = { viewModel.closeServerDialog() }
        )
    }
}

/**
 * Maps the current tab to its screen, and is shared by the TV and phone layouts.
 */
@Composable
private fun ContentTabPane(
    currentTab: NavigationTab,
    viewModel: MainViewModel
) {
    // The when is exhaustive over NavigationTab, so a new tab needs a branch here and an entry in
    // the bottom bar list.
    when (currentTab) {
        // Home is the only screen given a callback that switches tabs.
        NavigationTab.HOME -> HomeScreen(
            viewModel = viewModel,
            onNavigateToTab = { viewModel.selectTab(it) }
        )
        // Each branch passes the same view model, so the screens share its state.
        NavigationTab.LIVE_TV -> LiveTvScreen(
            viewModel = viewModel
        )
        // Movies reuse the categories screen with the VOD content type.
        NavigationTab.MOVIES -> CategoriesScreen(
            viewModel = viewModel,
            contentType = ContentType.VOD
        )
        // Series uses the same categories screen as Movies, with the SERIES content type.
        NavigationTab.SERIES -> CategoriesScreen(
            viewModel = viewModel,
            contentType = ContentType.SERIES
        )
        // This is the screen shown in SettingsScreen.kt.
        NavigationTab.SETTINGS -> SettingsScreen(
            viewModel = viewModel
        )
        // Search is the last entry, matching its place at the end of the bottom bar.
        NavigationTab.SEARCH -> SearchScreen(
            viewModel = viewModel
        )
    }
}

/**
 * Bottom navigation for the phone layout, with the same tabs and labels as the sidebar model
 * SidebarNavItem.
 */
@Composable
private fun YamorBottomBar(
    currentTab: NavigationTab,
    language: AppLanguage,
    primaryColor: Color,
    onTabSelected: (NavigationTab) -> Unit
) {
    // Every language other than Arabic gets the English labels.
    val isAr = language == AppLanguage.ARABIC
    // The bar adds its own navigation-bar inset padding.
    NavigationBar(
        modifier = Modifier
            .windowInsetsPadding(WindowInsets.navigationBars)
            .testTag("yamor_bottom_nav_bar"),
        containerColor = MaterialTheme.colorScheme.surface,
        contentColor = MaterialTheme.colorScheme.onSurface,
        tonalElevation = 8.dp
    ) {
        // The order of this list is the order of the items in the bar.
        val tabs = listOf(
            SidebarNavItem(NavigationTab.HOME, if (isAr) "الرئيسية" else "Home", Icons.Default.Home),
            SidebarNavItem(NavigationTab.LIVE_TV, if (isAr) "قنوات" else "Live", Icons.Default.LiveTv),
            SidebarNavItem(NavigationTab.MOVIES, if (isAr) "أفلام" else "Movies", Icons.Default.LocalMovies),
            SidebarNavItem(NavigationTab.SERIES, if (isAr) "مسلسلات" else "Series", Icons.Default.Tv),
            SidebarNavItem(NavigationTab.SETTINGS, if (isAr) "الإعدادات" else "Settings", Icons.Default.Settings),
            SidebarNavItem(NavigationTab.SEARCH, if (isAr) "بحث" else "Search", Icons.Default.Search)
        )

        // Only an exact match with 0xFFF59E0B gets black icons on the indicator. Every other
        // accent, including close shades, gets white.
        val onPrimaryColor = if (primaryColor == Color(0xFFF59E0B)) Color.Black else Color.White

        // Tags come from the lowercased enum name. For example, LIVE_TV becomes "nav_tab_live_tv",
        // the tag that the tests' openTab clicks.
        tabs.forEach { item ->
            val isSelected = currentTab == item.tab
            // The selected item gets the accent as its indicator and label colour, and its label
            // turns bold.
            NavigationBarItem(
                selected = isSelected,
                onClick = { onTabSelected(item.tab) },
                icon = { Icon(item.icon, contentDescription = item.label) },
                label = {
                    Text(
                        text = item.label,
                        fontSize = 11.sp,
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                    )
                },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = onPrimaryColor,
                    selectedTextColor = primaryColor,
                    indicatorColor = primaryColor,
                    unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant
                ),
                modifier = Modifier.testTag("nav_tab_${item.tab.name.lowercase()}")
            )
        }
    }
}
