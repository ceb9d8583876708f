/*
 * Gives components one place to take shared icons from; Close is the Material default close icon.
 */
package com.example.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.ui.graphics.vector.ImageVector

/** Icons shared by the components. */
object IconProvider {
    val Close: ImageVector = Icons.Default.Close
}
