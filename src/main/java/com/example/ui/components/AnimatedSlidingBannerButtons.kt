/*
 * Supplies the row content for a banner's details button as a composable lambda with a RowScope
 * receiver, the shape of the content slot Material3 buttons take. A white 14dp info icon, a 4dp
 * gap and a white 11sp label sit side by side, and the icon's description reuses the label's
 * string.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holding the lambda as a val on an object builds one instance, once, and hands it out on every
 * use.
 */
internal object AnimatedSlidingBannerButtons {
    // Content of the banner's outlined details button: info icon followed by its label
    val detailsButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Info,
            contentDescription = "\u0627\u0644\u062a\u0641\u0627\u0635\u064a\u0644",
            modifier = Modifier.size(14.dp),
            tint = Color.White
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = "\u0627\u0644\u062a\u0641\u0627\u0635\u064a\u0644",
            color = Color.White,
            fontSize = 11.sp
        )
    }
}
