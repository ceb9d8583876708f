/*
 * Renders a browse screen for movie or series categories from MainViewModel state flows. It has a
 * header with a search field that can be shown or hidden, a chip row of categories, and a grid of
 * the streams for the selected category. The content type chooses which category list, search
 * query and query setter are used, so typing writes back to the matching view-model query and the
 * screen recomposes from the collected flows. Picking a category from either the chip row or the
 * menu dialog goes through viewModel.selectCategory. Stream taps, favorites and downloads are also
 * sent to the view model, while local state only controls whether the search field and the
 * category dialog are visible.
 */
package com.example.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.AppLanguage
import com.example.data.model.ContentType
import com.example.ui.components.CategoryChipRow
import com.example.viewmodel.MainViewModel

@Composable
fun CategoriesScreen(
    viewModel: MainViewModel,
    contentType: ContentType,
    modifier: Modifier = Modifier
) {
    // The Context is read here, in composable scope, because the click lambdas that pass it to
    // openDetails are not composable and cannot read LocalContext themselves.
    val contextData = LocalContext.current
    // Each collectAsState subscribes to a view-model flow, and any emission recomposes this
    // screen, so the chips, spinner and grid follow the latest values.
    val vodCats by viewModel.vodCategories.collectAsState()
    val seriesCats by viewModel.seriesCategories.collectAsState()
    val selectedCat by viewModel.selectedCategory.collectAsState()
    val streams by viewModel.categoryStreams.collectAsState()
    val loading by viewModel.isLoading.collectAsState()
    val settings by viewModel.settings.collectAsState()
    
    // Movies and series keep separate search queries in the view model, so switching contentType
    // shows the query stored for that type rather than a shared one.
    val vodSearchQuery by viewModel.vodSearchQuery.collectAsState()
    val seriesSearchQuery by viewModel.seriesSearchQuery.collectAsState()

    // Arabic labels are used only when the language setting is exactly ARABIC; every other
    // language gets the English strings.
    val isAr = settings.language == AppLanguage.ARABIC
    // This one accent color tints the search icon, field border, cursor, spinner, chips, grid
    // items and the dialog button.
    val targetColor = settings.accentColor.primaryColor

    // Opened by the menu button; closed by dismissing the dialog, pressing Close, or picking a
    // category.
    var showMenuDrawer by remember { mutableStateOf(false) }

    // Choose target components based on contentType
    val (titleStr, themeColor, categories, searchQuery, onSearchChanged, placeholderText) = when (contentType) {
        // The VOD branch binds the movie categories, vodSearchQuery and setVodSearchQuery, so
        // edits in the field update only the movie query.
        ContentType.VOD -> Sextuple(
            if (isAr) "الأفلام" else "Movies",
            targetColor,
            vodCats,
            vodSearchQuery,
            { q: String -> viewModel.setVodSearchQuery(q) },
            if (isAr) "ابحث في مكتبة الأفلام..." else "Search movies..."
        )
        // For example, SERIES with Arabic selected gives the Arabic series title and placeholder,
        // seriesCats, and setSeriesSearchQuery. Any other content type falls to the else branch,
        // which reuses the movie data and setter with a generic English placeholder.
        ContentType.SERIES -> Sextuple(
            if (isAr) "المسلسلات" else "Series",
            targetColor,
            seriesCats,
            seriesSearchQuery,
            { q: String -> viewModel.setSeriesSearchQuery(q) },
            if (isAr) "ابحث في المسلسلات..." else "Search series..."
        )
        else -> Sextuple(if (isAr) "الأفلام" else "Movies", targetColor, vodCats, vodSearchQuery, { q: String -> viewModel.setVodSearchQuery(q) }, "Search...")
    }
    // Stacks the header, category chips, a small gap and the stream area from top to bottom.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        // Header
        var isSearchExpanded by remember { mutableStateOf(searchQuery.isNotEmpty()) }
        
        // The header is forced left-to-right so the search icon stays on the left and the menu
        // button on the right even in Arabic, where the layout would otherwise be mirrored.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            // The search field starts open when a saved query is non-empty. remember keeps that
            // first value, so later query changes do not open or close the field by themselves.
            Column(Modifier.fillMaxWidth()) {
                // Header Row with Centered Title and Dynamic Search Icon
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Magnifying Icon on the Left 
                    IconButton(
                        onClick = { isSearchExpanded = !isSearchExpanded },
                        modifier = Modifier.size(40.dp).testTag("categories_search_icon_button")
                    ) {
                        // The accent tint is used while the field is open or a query is set, so a
                        // filter that still applies stays visible after the field is collapsed.
                        Icon(
                            Icons.Default.Search,
                            contentDescription = "Search",
                            modifier = Modifier.size(24.dp),
                            tint = if (isSearchExpanded || searchQuery.isNotEmpty()) targetColor else MaterialTheme.colorScheme.onBackground
                        )
                    }

                    // Centered Title Label
                    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                        // The weighted Box takes all space between the two 40 dp buttons, which
                        // keeps the title centered between them.
                        Text(
                            text = titleStr,
                            color = MaterialTheme.colorScheme.onBackground,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.ExtraBold,
                            style = MaterialTheme.typography.titleLarge
                        )
                    }

                    // Menu button on the Right
                    IconButton(
                        onClick = { showMenuDrawer = true },
                        modifier = Modifier.size(40.dp).testTag("categories_menu_button")
                    ) {
                        Icon(
                            Icons.Default.Menu,
                            contentDescription = "Categories Menu",
                            modifier = Modifier.size(24.dp),
                            tint = MaterialTheme.colorScheme.onBackground
                        )
                    }
                }

                // Search input field sliding/fading in and out
                AnimatedVisibility(
                    visible = isSearchExpanded,
                    enter = expandVertically() + fadeIn(),
                    exit = shrinkVertically() + fadeOut()
                ) {
                    // The field shell is 42 dp tall, with 14 dp outer and 12 dp inner horizontal
                    // padding. clip comes before background so the surface fill follows the 10 dp
                    // rounded corners.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 14.dp, vertical = 4.dp)
                            .height(42.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(MaterialTheme.colorScheme.surface)
                            .border(1.dp, targetColor, RoundedCornerShape(10.dp))
                            .padding(horizontal = 12.dp),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                Icons.Default.Search,
                                contentDescription = null,
                                modifier = Modifier.size(16.dp),
                                tint = targetColor
                            )
                            Spacer(Modifier.width(8.dp))
                            // The placeholder and the text field share one Box so the hint is
                            // drawn under the empty field without being part of its value.
                            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                                // The placeholder is hidden as soon as the query has any
                                // character; otherwise it would overlap the typed text.
                                if (searchQuery.isEmpty()) {
                                    Text(
                                        text = placeholderText,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        fontSize = 12.sp,
                                        maxLines = 1
                                    )
                                }
                                // The field is controlled: its value is the view-model query and
                                // each edit goes straight to the setter. The shown text changes
                                // only after the flow emits the new query.
                                BasicTextField(
                                    value = searchQuery,
                                    onValueChange = onSearchChanged,
                                    modifier = Modifier.fillMaxWidth(),
                                    singleLine = true,
                                    textStyle = TextStyle(
                                        color = MaterialTheme.colorScheme.onBackground,
                                        fontSize = 12.sp
                                    ),
                                    cursorBrush = SolidColor(targetColor)
                                )
                            }
                            // The clear button appears only for a non-empty query. It sends the
                            // empty string through the same setter, which also brings the
                            // placeholder back.
                            if (searchQuery.isNotEmpty()) {
                                IconButton(
                                    onClick = { onSearchChanged("") },
                                    modifier = Modifier.size(24.dp)
                                ) {
                                    Icon(
                                        Icons.Default.Close,
                                        contentDescription = "Clear"
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        // Category pills strip
        if (categories.isNotEmpty()) {
            // The chip row is skipped entirely when the active list has no categories. Its
            // selection comes from selectedCategory, and changes go back through selectCategory.
            CategoryChipRow(
                categories = categories,
                selectedCategory = selectedCat,
                onCategorySelect = { viewModel.selectCategory(it) },
                accentColor = targetColor
            )
        }

        Spacer(Modifier.height(4.dp))

        // Uniform Grid representing streams
        when {
            // The spinner shows only while loading with no streams yet. During a reload that
            // already has streams, the existing grid stays on screen instead.
            loading && streams.isEmpty() -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = targetColor)
                }
            }
            // Reached only when the list is empty and loading has finished.
            streams.isEmpty() -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        text = if (isAr) "لا توجد نتائج مطابقة" else "No matching results",
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
            else -> {
                // Adaptive(115.dp) fits as many columns of at least 115 dp as the width allows.
                // For example, 360 dp wide minus 28 dp padding leaves 332 dp; (332 + 10) / (115 +
                // 10) is 2.7, so the grid shows two columns.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(115.dp),
                    modifier = Modifier
                        .fillMaxSize()
                        .testTag("categories_grid"),
                    contentPadding = PaddingValues(horizontal = 14.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Keying items by stream id lets the grid keep each item's state when the list
                    // changes. The ids must be unique, because duplicate keys make the lazy grid
                    // throw.
                    items(streams, key = { it.id }) { stream ->
                        com.example.ui.components.StreamGridItem(
                            stream = stream,
                            onClick = { viewModel.openDetails(stream, contextData) },
                            onToggleFavorite = { viewModel.toggleFavorite(stream) },
                            onDownload = { viewModel.addToDownloads(stream) },
                            accentColor = targetColor,
                            context = contextData
                        )
                    }
                }
            }
        }
    }

    // Dialog listing all categories
    if (showMenuDrawer) {
        // The dialog is placed after the Column but in the same composable, so it appears over the
        // whole screen whenever showMenuDrawer is true.
        AlertDialog(
            onDismissRequest = { showMenuDrawer = false },
            confirmButton = {
                Button(
                    onClick = { showMenuDrawer = false },
                    colors = ButtonDefaults.buttonColors(containerColor = targetColor)
                ) {
                    // The label uses fixed black text on the accent-colored button, whatever the
                    // theme.
                    Text(if (isAr) "إغلاق" else "Close", color = Color.Black)
                }
            },
            title = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Menu, contentDescription = null, tint = targetColor)
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = if (isAr) "قوائم التصنيفات" else "Categories Menu",
                        fontWeight = FontWeight.Bold
                    )
                }
            },
            text = {
                LazyColumn(modifier = Modifier.height(280.dp)) {
                    // Lists the same categories as the chip row, and a tap selects a category and
                    // closes the dialog in one step. The highlight relies on selectedCat ==
                    // category, so it depends on the category type's equality.
                    items(categories) { category ->
                        com.example.ui.components.CategoryListItem(
                            category = category,
                            isSelected = selectedCat == category,
                            accentColor = targetColor,
                            onClick = {
                                viewModel.selectCategory(category)
                                showMenuDrawer = false
                            }
                        )
                    }
                }
            }
        )
    }
}
