/*
 * Bundles a navigation tab with the label and icon a sidebar draws for it.
 */
package com.example.ui.components

import androidx.compose.ui.graphics.vector.ImageVector
import com.example.viewmodel.NavigationTab

internal data class SidebarNavItem(
    val tab: NavigationTab,
    val label: String,
    val icon: ImageVector
)
