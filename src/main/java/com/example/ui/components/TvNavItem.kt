/*
 * Pairs a navigation tab with its label and icon; being private, it is usable only inside this
 * file.
 */
package com.example.ui.components

import androidx.compose.ui.graphics.vector.ImageVector
import com.example.viewmodel.NavigationTab

private data class TvNavItem(
    val tab: NavigationTab,
    val label: String,
    val icon: ImageVector
)
