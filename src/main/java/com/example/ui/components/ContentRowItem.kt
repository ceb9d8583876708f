/*
 * Renders one focusable card for a horizontal home row. The card's shape comes from the row's
 * content type, not the item's own, so every card in a row has the same size. Focus is tracked
 * locally to draw the outline, and clicks pass the item back through onItemClick.
 */
package com.example.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.ContentRowData
import com.example.data.model.ContentType
import com.example.data.model.StreamContent

/**
 * One card of a home row: the cover (landscape for live channels), the title, and the quality for
 * live channels or the rating otherwise. Focus outlines it in the accent colour.
 */
@Composable
fun ContentRowItem(
    streamContent: StreamContent,
    rowData: ContentRowData,
    onItemClick: (StreamContent) -> Unit,
    accentColor: Color
) {
    // Local to this card and reset whenever the card leaves composition; it only drives the
    // border.
    var isFocused by remember { mutableStateOf(false) }
    // Decided by rowData, so a row marked live draws every card landscape, whatever each item's
    // own contentType is.
    val isLive = rowData.contentType == ContentType.LIVE
    val shape = RoundedCornerShape(10.dp)
    // onFocusChanged sits before clickable, so it reports the focus of the clickable node after
    // it, which is what lets a remote focus the card. Live cards are 160 dp wide with a 90 dp
    // image; other cards are 120 dp wide with a 170 dp image.
    Column(
        modifier = Modifier
            .width(if (isLive) 160.dp else 120.dp)
            .clip(shape)
            .border(2.dp, if (isFocused) accentColor else Color.Transparent, shape)
            .onFocusChanged { isFocused = it.isFocused }
            .clickable { onItemClick(streamContent) }
            .testTag("row_item_${streamContent.id}")
    ) {
        RemoteImage(
            url = streamContent.coverImage,
            contentDescription = streamContent.title,
            modifier = Modifier
                .fillMaxWidth()
                .height(if (isLive) 90.dp else 170.dp)
                .clip(shape)
        )
        Text(
            text = streamContent.title,
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 6.dp, start = 2.dp, end = 2.dp)
        )
        // Live rows show the quality; other rows show the rating with a star, so rating "7.5"
        // gives "★ 7.5". A missing value gives an empty line that still takes up its height, so
        // cards stay the same height.
        Text(
            text = (if (isLive) streamContent.quality else streamContent.rating?.let { "★ $it" }) ?: "",
            color = accentColor,
            fontSize = 11.sp,
            modifier = Modifier.padding(horizontal = 2.dp, vertical = 2.dp)
        )
    }
}
