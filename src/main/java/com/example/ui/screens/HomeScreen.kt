/*
 * Renders the home screen from the view model's state flows: a centered spinner while the first
 * load is running, then a lazy list with a brand header, a sliding banner, a crawling ticker and
 * one horizontal row per home row. The banner's items are derived from the same home rows by
 * rememberBannerItems, so the banner and the rows always come from one snapshot of the data.
 * Clicks go back to the view model's openDetails, and "see all" clicks go to the caller through
 * onNavigateToTab.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.AppLanguage
import com.example.data.model.ContentType
import com.example.data.model.StreamContent
import com.example.ui.components.AnimatedSlidingBanner
import com.example.ui.components.AnimatedTickerBanner
import com.example.ui.components.ContentRow
import com.example.viewmodel.MainViewModel
import com.example.viewmodel.NavigationTab

@Composable
fun HomeScreen(
    viewModel: MainViewModel,
    onNavigateToTab: (NavigationTab) -> Unit,
    modifier: Modifier = Modifier
) {
    // The context is captured once here so the click lambdas below can pass it to openDetails.
    val context = LocalContext.current
    val homeRows by viewModel.homeRows.collectAsState()
    val heroItems by viewModel.featuredHero.collectAsState()
    val categoryStreams by viewModel.categoryStreams.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val settings by viewModel.settings.collectAsState()

    // A single accent color from settings tints the spinner, the header's second word, the banner,
    // the ticker and every row, so a settings change recolors all of them together.
    val primaryAppColor = settings.accentColor.primaryColor

    // This is derived from homeRows rather than from the featured hero flow, so the banner is
    // empty whenever the home rows are empty.
    val bannerItems = rememberBannerItems(viewModel)

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.TopStart
    ) {
        // Initial loading gate
        if (isLoading && homeRows.isEmpty()) {
            // The spinner appears only while loading with no rows yet. A reload that starts after
            // rows exist keeps the list visible. If the load ends with no rows, the list still
            // shows its header, an empty banner and the ticker.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(color = primaryAppColor)
                    Spacer(modifier = Modifier.height(16.dp))
                    // The loading text is picked by settings.language, with Arabic as the one
                    // special case and every other language using the English text.
                    Text(
                        text = if (settings.language == AppLanguage.ARABIC) "جارٍ تحميل محتوى ‪YAMOR TV‬..." else "Loading YAMOR TV streams...",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 13.sp
                    )
                }
            }
        } else {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .testTag("home_screen_lazy_column"),
                contentPadding = PaddingValues(bottom = 90.dp)
            ) {
                // 1. Centered Top Bar Header with YAMOR Branding
                item {
                    CenteredTopBar(accentColor = primaryAppColor)
                }

                // 2. Animated Banner Slider Layer (Top)
                item {
                    AnimatedSlidingBanner(
                        heroItems = bannerItems,
                        primaryColor = primaryAppColor,
                        onItemClick = { item ->
                            viewModel.openDetails(item, context)
                        }
                    )
                }

                // 3. Animated Crawling Ticker
                item {
                    // remoteConfig may be null, in which case customCrawl is null and the ticker
                    // gets no announcement text.
                    val remoteConfig by viewModel.remoteConfig.collectAsState()
                    AnimatedTickerBanner(
                        language = settings.language,
                        primaryColor = primaryAppColor,
                        isRocketMode = settings.isRocketMode,
                        customCrawl = remoteConfig?.announcementText
                    )
                }

                // Row titles are used as list keys, so each title must be unique within homeRows.
                // A row with no items keeps its keyed slot but draws nothing.
                items(homeRows, key = { it.title }) { row ->
                    if (row.items.isNotEmpty()) {
                        // Item clicks first switch the tab to SEARCH and then open the details for
                        // the item.
                        ContentRow(
                            rowData = row,
                            onItemClick = { item ->
                                onNavigateToTab(NavigationTab.SEARCH)
                                viewModel.openDetails(item, context)
                            },
                            onSeeAllClick = {
                                onNavigateToTab(
                                    when (row.contentType) {
                                        // Because this when is used as an expression it must cover
                                        // every ContentType, so adding a new content type requires
                                        // a branch here that maps it to a tab.
                                        ContentType.LIVE -> NavigationTab.LIVE_TV
                                        ContentType.VOD -> NavigationTab.MOVIES
                                        ContentType.SERIES -> NavigationTab.SERIES
                                    }
                                )
                            },
                            accentColor = primaryAppColor
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun CenteredTopBar(accentColor: Color) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 14.dp),
        contentAlignment = Alignment.Center
    ) {
        // Forcing left-to-right keeps "YAMOR" before "TV". Without it, an RTL layout such as
        // Arabic would reverse the Row's children.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "YAMOR",
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Black,
                    letterSpacing = 1.sp,
                    style = TextStyle(textDirection = TextDirection.Ltr)
                )
                Spacer(modifier = Modifier.width(6.dp))
                Text(
                    text = "TV",
                    color = accentColor,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Black,
                    letterSpacing = 1.sp,
                    style = TextStyle(textDirection = TextDirection.Ltr)
                )
            }
        }
    }
}

// Combine VOD and series rows into a single de-duplicated list of banner items
@Composable
private fun rememberBannerItems(viewModel: MainViewModel): List<StreamContent> {
    val homeRows by viewModel.homeRows.collectAsState()
    // The list is recomputed only when the collected homeRows value changes and is otherwise
    // reused across recompositions.
    return remember(homeRows) {
        // distinctBy keeps the first occurrence of each id, in row order. For example, a VOD row
        // [a, b, c] followed by a SERIES row [c, d, e, f, g] yields [a, b, c, d, e, f]: the second
        // c is dropped and take(6) cuts off g. Fewer than six unique items are returned as they
        // are.
        homeRows.filter { it.contentType == ContentType.VOD || it.contentType == ContentType.SERIES }
            .flatMap { it.items }
            .distinctBy { it.id }
            .take(6)
    }
}
