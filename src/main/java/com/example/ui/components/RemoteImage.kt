/*
 * Loads a remote picture into a Compose box over a plain URL connection, with no cache, so each
 * time the image enters composition it is fetched again.
 */
package com.example.ui.components

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shows the image at url, fetched and decoded off the main thread. Until it arrives, and for a
 * blank url or a failed fetch, the box shows only its plain placeholder colour.
 */
@Composable
fun RemoteImage(
    url: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier
) {
    // Keyed on url, so a new url cancels any fetch in progress and starts another. A non-blank url
    // keeps the old bitmap on screen until the new result arrives.
    val bitmap by produceState<ImageBitmap?>(initialValue = null, url) {
        value = if (url.isNullOrBlank()) null else withContext(Dispatchers.IO) {
            try {
                val connection = URL(url).openConnection().apply {
                    connectTimeout = 10_000
                    readTimeout = 15_000
                }
                // decodeStream gives null for data it cannot decode, which leaves the placeholder;
                // any exception, timeouts included, also gives null.
                connection.getInputStream().use { BitmapFactory.decodeStream(it) }?.asImageBitmap()
            } catch (e: Exception) {
                null
            }
        }
    }
    // The caller's modifier sizes the box; the image fills it and is cropped to keep its aspect
    // ratio.
    Box(modifier = modifier.background(Color(0xFF1E293B))) {
        bitmap?.let {
            Image(
                bitmap = it,
                contentDescription = contentDescription,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}
