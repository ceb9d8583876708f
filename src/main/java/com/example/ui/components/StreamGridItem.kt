/*
 * Renders one card for the content grids, with its own favourite state. The first favourite flag
 * is read through PreferencesManager when the card is composed for an id. After that, each tap
 * flips the local flag and leaves saving to onToggleFavorite, so the icon matches storage only if
 * that callback toggles the same stored set.
 */
package com.example.ui.components

import android.app.Application
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.local.PreferencesManager
import com.example.data.model.ContentType
import com.example.data.model.StreamContent

/**
 * A grid card: cover, title, a favourite control showing whether the item is a favourite (read
 * from the saved favourites through context, flipped on each toggle) and a download control.
 */
@Composable
fun StreamGridItem(
    stream: StreamContent,
    onClick: () -> Unit,
    onToggleFavorite: () -> Unit,
    onDownload: () -> Unit,
    accentColor: Color,
    context: Context
) {
    // Keyed on stream.id, so a card that is reused for another item reads that item's flag again
    // instead of keeping the old one.
    var isFavorite by remember(stream.id) {
        // Creates a PreferencesManager and reads the stored set during composition on the main
        // thread. The cast requires context's applicationContext to be the Application.
        mutableStateOf(stream.id in PreferencesManager(context.applicationContext as Application).getFavorites())
    }
    val shape = RoundedCornerShape(10.dp)
    Column(
        modifier = Modifier
            .clip(shape)
            .background(MaterialTheme.colorScheme.surface)
            .clickable(onClick = onClick)
            .testTag("grid_item_${stream.id}")
    ) {
        // Live items get a 16:9 cover and all others a 2:3 poster; the width comes from the grid
        // cell.
        RemoteImage(
            url = stream.coverImage,
            contentDescription = stream.title,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(if (stream.contentType == ContentType.LIVE) 16f / 9f else 2f / 3f)
        )
        Text(
            text = stream.title,
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 4.dp)
        )
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Calls onToggleFavorite and then flips the local flag, so the icon changes at once
            // without reloading. The flag is not read from storage again until the card is
            // composed anew for this id.
            IconButton(
                onClick = {
                    onToggleFavorite()
                    isFavorite = !isFavorite
                },
                modifier = Modifier.size(36.dp).testTag("favorite_${stream.id}")
            ) {
                Icon(
                    imageVector = if (isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                    contentDescription = if (isFavorite) "Remove favourite" else "Add favourite",
                    tint = if (isFavorite) accentColor else MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // An empty weighted box pushes the download button to the trailing edge.
            Box(modifier = Modifier.weight(1f))
            // Only calls onDownload; the caller decides what a download does.
            IconButton(onClick = onDownload, modifier = Modifier.size(36.dp).testTag("download_${stream.id}")) {
                Icon(Icons.Default.Download, contentDescription = "Download", tint = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
