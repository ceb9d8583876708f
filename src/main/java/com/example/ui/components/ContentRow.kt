/*
 * Draws one content row: a header with an icon and colour chosen by content type, the row title,
 * and a focusable "see all" control, then a horizontally scrolling lazy list that passes each
 * StreamContent to ContentRowItem. The composable keeps no data of its own beyond the see-all
 * focus flag, which drives that control's highlight. Both clicks are passed straight to the caller
 * through onSeeAllClick and onItemClick. The accentColor parameter tints the see-all control and
 * is also forwarded to every item.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.LocalMovies
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.ContentRowData
import com.example.data.model.ContentType
import com.example.data.model.StreamContent
import com.example.ui.theme.yamorCyanPrimary
import com.example.ui.theme.yamorLiveRed
import com.example.ui.theme.yamorPurpleSecondary
import java.util.Locale

/**
 * A titled row header with a "see all" link above a horizontal lazy list of stream items.
 */
@Composable
fun ContentRow(
    rowData: ContentRowData,
    onItemClick: (StreamContent) -> Unit,
    onSeeAllClick: () -> Unit,
    modifier: Modifier = Modifier,
    accentColor: Color = MaterialTheme.colorScheme.primary
) {
    // Remembered across recompositions and written only by the onFocusChanged callback below. It
    // decides whether the see-all control shows its tinted background and border, and it starts at
    // false each time the row enters composition.
    var isSeeAllFocused by remember { mutableStateOf(false) }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Row title header containing title icon and See All link
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // As an expression, this when must cover every ContentType case, so a new constant
                // needs its own icon and tint pair here before the code compiles.
                val (icon, iconTint) = when (rowData.contentType) {
                    ContentType.LIVE -> Icons.Default.LiveTv to yamorLiveRed
                    ContentType.VOD -> Icons.Default.LocalMovies to yamorCyanPrimary
                    ContentType.SERIES -> Icons.Default.Tv to yamorPurpleSecondary
                }

                // A null contentDescription makes the icon decorative, so accessibility services
                // read only the title text next to it.
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = iconTint
                )

                Spacer(Modifier.width(8.dp))

                Text(
                    text = rowData.title,
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge
                )
            }

            // Modifier order matters here. clip comes before background so the tint follows the
            // rounded corners. onFocusChanged sits before focusable so it sees that node's focus.
            // clickable comes before padding so the padded area also takes clicks. When focused,
            // the control gets accentColor at 20% alpha plus a 1.5 dp accent border; when not
            // focused, both are transparent and the border width is 0.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(if (isSeeAllFocused) accentColor.copy(alpha = 0.20f) else Color.Transparent)
                    .border(
                        width = if (isSeeAllFocused) 1.5.dp else 0.dp,
                        color = if (isSeeAllFocused) accentColor else Color.Transparent,
                        shape = RoundedCornerShape(6.dp)
                    )
                    .onFocusChanged { isSeeAllFocused = it.isFocused }
                    .focusable()
                    .clickable(onClick = onSeeAllClick)
                    .padding(horizontal = 6.dp, vertical = 4.dp)
                    .testTag("see_all_${rowData.title.replace(" ", "_").lowercase(Locale.ROOT)}")
            ) {
                // The label is drawn in accentColor, and the same string doubles as the arrow
                // icon's contentDescription below.
                Text(
                    text = "عرض الكل",
                    color = accentColor,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(Modifier.width(3.dp))
                // The auto-mirrored arrow flips in right-to-left layouts, so it points along the
                // reading direction.
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                    contentDescription = "عرض الكل",
                    modifier = Modifier.size(13.dp),
                    tint = accentColor
                )
            }
        }

        // Adds a fixed 10 dp gap between the header and the scrolling list.
        Spacer(Modifier.height(10.dp))

        // Horizontally scrolling list of the row's items
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The test tag above is built from the title by replacing only spaces and lowercasing
            // with Locale.ROOT, so "Live Channels" becomes see_all_live_channels whatever the
            // device locale. Two rows with the same title would therefore get the same tag.
            val streams = rowData.items
            // Keying by id keeps each item's state attached to it when the list changes. Ids must
            // be unique within a row, because LazyRow throws on duplicate keys.
            items(
                items = streams,
                key = { it.id }
            ) { streamContent ->
                ContentRowItem(
                    streamContent = streamContent,
                    rowData = rowData,
                    onItemClick = onItemClick,
                    accentColor = accentColor
                )
            }
        }
    }
}
