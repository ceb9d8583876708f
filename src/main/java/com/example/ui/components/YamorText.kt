/*
 * Wraps Material3 Text so callers pass only text, colour and style; maxLines and overflow are
 * fixed here, and callers cannot override them.
 */
package com.example.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow

/** One line of text in the given colour and style, cut with an ellipsis when too long. */
@Composable
fun YamorText(
    text: String,
    color: Color,
    style: TextStyle
) {
    Text(text = text, color = color, style = style, maxLines = 1, overflow = TextOverflow.Ellipsis)
}
