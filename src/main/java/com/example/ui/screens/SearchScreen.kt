/*
 * Drives the global search through MainViewModel. The query field and the filter chips write
 * through setSearchQuery and setSearchFilter, and the grid shows whatever searchResults holds, so
 * the screen keeps no state of its own. Result cards reuse StreamGridItem with the same open,
 * favourite and download callbacks as the live grid.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.model.AppLanguage
import com.example.data.model.ContentType
import com.example.ui.components.StreamGridItem
import com.example.viewmodel.MainViewModel

/**
 * The global search: a query, a choice of All / Live / Movies / Series, and the results grid. A
 * result tap opens it as the rest of the app does (play, or details for a series).
 */
@Composable
fun SearchScreen(viewModel: MainViewModel) {
    val context = LocalContext.current
    val query by viewModel.searchQuery.collectAsState()
    val filter by viewModel.searchFilter.collectAsState()
    val results by viewModel.searchResults.collectAsState()
    val settings by viewModel.settings.collectAsState()
    val isAr = settings.language == AppLanguage.ARABIC
    val accent = settings.accentColor.primaryColor

    // null stands for no type filter. The list is rebuilt on each composition, so its labels
    // follow the language setting.
    val filters = listOf(
        null to (if (isAr) "الكل" else "All"),
        ContentType.LIVE to (if (isAr) "قنوات" else "Live"),
        ContentType.VOD to (if (isAr) "أفلام" else "Movies"),
        ContentType.SERIES to (if (isAr) "مسلسلات" else "Series")
    )

    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        OutlinedTextField(
            value = query,
            onValueChange = { viewModel.setSearchQuery(it) },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null, tint = accent) },
            placeholder = { Text(if (isAr) "ابحث عن قناة أو فيلم أو مسلسل..." else "Search channels, movies, series...", maxLines = 1) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp).testTag("search_field")
        )
        Row(modifier = Modifier.padding(horizontal = 14.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A chip is selected when its type equals the stored filter, so one chip is
            // highlighted whenever searchFilter is null or one of these three types. Test tags
            // lower-case the enum name: VOD gives search_filter_vod and null gives
            // search_filter_all.
            filters.forEach { (type, label) ->
                FilterChip(
                    selected = filter == type,
                    onClick = { viewModel.setSearchFilter(type) },
                    label = { Text(label) },
                    modifier = Modifier.testTag("search_filter_${type?.name?.lowercase() ?: "all"}")
                )
            }
        }
        // The message shows whenever results is empty, whether or not a query has been typed.
        if (results.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(
                    text = if (isAr) "لا توجد نتائج مطابقة" else "No matching results",
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        } else {
            // Adaptive(115dp) fits more, smaller cards than the live grid. On a 360dp screen, the
            // 332dp left after padding gives (332 + 10) / (115 + 10) = 2 columns; three columns
            // need at least 365dp after padding.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(115.dp),
                modifier = Modifier.fillMaxSize().testTag("search_grid"),
                contentPadding = PaddingValues(horizontal = 14.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Ids are the keys, so each result id must be unique across all content types; two
                // results that share an id make the grid throw.
                items(results, key = { it.id }) { item ->
                    StreamGridItem(
                        stream = item,
                        onClick = { viewModel.openDetails(item, context) },
                        onToggleFavorite = { viewModel.toggleFavorite(item) },
                        onDownload = { viewModel.addToDownloads(item) },
                        accentColor = accent,
                        context = context
                    )
                }
            }
        }
    }
}
