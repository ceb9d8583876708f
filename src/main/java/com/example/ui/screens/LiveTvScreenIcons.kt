/*
 * Defines menu and clear icons with the same sizes, tints and descriptions as
 * CategoriesScreenIcons, kept as separate values for the live TV screen.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Shared icon content used by the live TV screen. */
internal object LiveTvScreenIcons {
    /**
     * The tint is read from MaterialTheme inside the lambda, so it follows the theme that wraps
     * the call site.
     */
    internal val menuIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Menu,
            contentDescription = "Categories Menu",
            modifier = Modifier.size(24.dp),
            tint = MaterialTheme.colorScheme.onBackground
        )
    }
    /**
     * The lambda takes no parameters, so its 16dp size is fixed and callers cannot pass a modifier
     * to change it.
     */
    internal val clearIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Clear,
            contentDescription = "Clear",
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
