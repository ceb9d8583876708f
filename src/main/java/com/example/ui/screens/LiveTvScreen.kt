/*
 * Lays out the live TV tab from MainViewModel state: categories, the selected category, its
 * channels, the loading flag, the search text and a schedule image URL are collected as Compose
 * state, so each part redraws when its flow emits. Typing, clearing, chip taps and picks in the
 * categories dialog all write back through the view model; only the dialog's open flag is local.
 * The body is one lazy grid that can hold, in order, a full-width schedule image, a full-width
 * empty message and the channel cards.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.AppLanguage
import com.example.ui.components.CategoryChipRow
import com.example.ui.components.CategoryListItem
import com.example.ui.components.RemoteImage
import com.example.ui.components.StreamGridItem
import com.example.viewmodel.MainViewModel

/**
 * Live channels by category, like CategoriesScreen: a search line, the category chips and dialog,
 * the match schedule image, then the channels. A channel tap hands it to the external player.
 */
@Composable
fun LiveTvScreen(viewModel: MainViewModel) {
    // Read during composition and passed to the cards and to openDetails, because the click
    // lambdas run outside composition, where LocalContext cannot be read.
    val context = LocalContext.current
    val categories by viewModel.liveCategories.collectAsState()
    val selectedCat by viewModel.selectedCategory.collectAsState()
    // categoryStreams is shown as it arrives. This screen never filters it by the search text
    // itself; it only passes that text to setLiveSearchQuery.
    val channels by viewModel.categoryStreams.collectAsState()
    val loading by viewModel.isLoading.collectAsState()
    val settings by viewModel.settings.collectAsState()
    val searchQuery by viewModel.liveSearchQuery.collectAsState()
    val scheduleUrl by viewModel.matchScheduleImageUrl.collectAsState()

    val isAr = settings.language == AppLanguage.ARABIC
    val accent = settings.accentColor.primaryColor
    // Local and remembered, so the dialog survives recomposition but not leaving the screen; the
    // view model does not hold it.
    var showMenuDrawer by remember { mutableStateOf(false) }

    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = if (isAr) "القنوات المباشرة" else "Live TV",
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 18.sp,
                fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.weight(1f)
            )
            // Opens the same categories as a dialog list; picking one there also closes the
            // dialog.
            IconButton(
                onClick = { showMenuDrawer = true },
                modifier = Modifier.size(40.dp).testTag("live_menu_button"),
                content = LiveTvScreenIcons.menuIcon
            )
        }
        // Modifier order sets the look. The first padding is the outer margin, clip and background
        // round the field, the border is drawn on the same 10dp shape, and the last padding insets
        // the text from that border.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 4.dp)
                .height(42.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(MaterialTheme.colorScheme.surface)
                .border(1.dp, accent, RoundedCornerShape(10.dp))
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(modifier = Modifier.weight(1f)) {
                // The placeholder is drawn beneath the text field in the same Box, and only while
                // the query is empty, since BasicTextField has no placeholder of its own.
                if (searchQuery.isEmpty()) {
                    Text(
                        text = if (isAr) "ابحث عن قناة..." else "Search channels...",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 12.sp,
                        maxLines = 1
                    )
                }
                // The value comes back from liveSearchQuery, so each keystroke makes a round trip
                // through setLiveSearchQuery before it appears in the field.
                BasicTextField(
                    value = searchQuery,
                    onValueChange = { viewModel.setLiveSearchQuery(it) },
                    singleLine = true,
                    textStyle = TextStyle(color = MaterialTheme.colorScheme.onBackground, fontSize = 12.sp),
                    cursorBrush = SolidColor(accent),
                    modifier = Modifier.fillMaxWidth().testTag("live_search_field")
                )
            }
            // The clear button exists only while there is text. Clearing writes an empty string,
            // which also brings the placeholder back.
            if (searchQuery.isNotEmpty()) {
                IconButton(
                    onClick = { viewModel.setLiveSearchQuery("") },
                    modifier = Modifier.size(24.dp),
                    content = LiveTvScreenIcons.clearIcon
                )
            }
        }
        // With no categories the chip row is skipped entirely, and the menu dialog then shows an
        // empty list.
        if (categories.isNotEmpty()) {
            CategoryChipRow(
                categories = categories,
                selectedCategory = selectedCat,
                onCategorySelect = { viewModel.selectCategory(it) },
                accentColor = accent
            )
        }
        when {
            // The spinner replaces the grid only while loading with nothing to show. If channels
            // are already present during a reload, the old grid stays visible.
            loading && channels.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = accent)
            }
            else -> LazyVerticalGrid(
                columns = GridCells.Adaptive(150.dp),
                modifier = Modifier.fillMaxSize().testTag("live_grid"),
                contentPadding = PaddingValues(horizontal = 14.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // isNotBlank hides the image for an empty or whitespace URL. When shown, it spans
                // maxLineSpan, so it takes a whole row above the cards whatever the column count.
                if (scheduleUrl.isNotBlank()) {
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        RemoteImage(
                            url = scheduleUrl,
                            contentDescription = if (isAr) "جدول المباريات" else "Match schedule",
                            modifier = Modifier.fillMaxWidth().height(160.dp).clip(RoundedCornerShape(12.dp)).testTag("match_schedule_image")
                        )
                    }
                }
                // The empty message also spans a full row and sits below the schedule image, so an
                // empty category still shows the schedule.
                if (channels.isEmpty()) {
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        Text(
                            text = if (isAr) "لا توجد نتائج مطابقة" else "No matching results",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(24.dp)
                        )
                    }
                }
                // Channel ids are the keys, so items keep their identity across updates, and a
                // duplicate id in the list makes the lazy grid throw. With Adaptive(150dp), 10dp
                // gaps and 14dp side padding, a 360dp-wide screen leaves 332dp, giving (332 + 10)
                // / (150 + 10) = 2 columns of 161dp each.
                items(channels, key = { it.id }) { channel ->
                    StreamGridItem(
                        stream = channel,
                        onClick = { viewModel.openDetails(channel, context) },
                        onToggleFavorite = { viewModel.toggleFavorite(channel) },
                        onDownload = { viewModel.addToDownloads(channel) },
                        accentColor = accent,
                        context = context
                    )
                }
            }
        }
    }

    // The dialog is composed outside the Column, so it overlays the whole screen. Tapping outside,
    // pressing Close and picking a category all reset the same flag.
    if (showMenuDrawer) {
        AlertDialog(
            onDismissRequest = { showMenuDrawer = false },
            confirmButton = {
                Button(
                    onClick = { showMenuDrawer = false },
                    colors = ButtonDefaults.buttonColors(containerColor = accent)
                ) { Text(if (isAr) "إغلاق" else "Close", color = Color.Black) }
            },
            title = { Text(if (isAr) "قوائم التصنيفات" else "Categories Menu", fontWeight = FontWeight.Bold) },
            text = {
                LazyColumn(modifier = Modifier.height(280.dp)) {
                    // No key is given, so rows are tracked by position. The selected row is found
                    // with ==, so the highlight depends on the category type's equality.
                    items(categories) { category ->
                        CategoryListItem(
                            category = category,
                            isSelected = selectedCat == category,
                            accentColor = accent,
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
