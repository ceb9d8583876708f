/*
 * Holds the row content for a hero banner's two buttons as composable lambdas with a RowScope
 * receiver, matching the content slot of Material3 buttons. The play content pairs a black 20dp
 * icon, a 6dp gap and a bold 13sp label. The details content is a lone white 18dp icon, so its
 * content description is the only text it carries.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The play label sets no color, so it takes the content color of whatever hosts it while its icon
 * stays black.
 */
internal object FeaturedHeroBannerButtons {
    // Content of the hero's play button: play icon followed by its bold label
    val playButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.PlayArrow,
            contentDescription = "\u0645\u0634\u0627\u0647\u062f\u0629 \u0627\u0644\u0622\u0646",
            modifier = Modifier.size(20.dp),
            tint = Color.Black
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = "\u0645\u0634\u0627\u0647\u062f\u0629 \u0627\u0644\u0622\u0646",
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }

    // Content of the hero's outlined details button: info icon only
    val detailsButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Info,
            contentDescription = "\u0627\u0644\u062a\u0641\u0627\u0635\u064a\u0644",
            modifier = Modifier.size(18.dp),
            tint = Color.White
        )
    }
}
