/*
 * Draws one selectable category row. All state comes from the caller, which decides isSelected and
 * handles the click.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.model.CategoryItem

/** One row of the categories dialog; the selected one is tinted and ticked. */
@Composable
fun CategoryListItem(
    category: CategoryItem,
    isSelected: Boolean,
    accentColor: Color,
    onClick: () -> Unit
) {
    // Order matters: clip comes before background and clickable, so the tint and the press ripple
    // stay inside the rounded corners. Padding comes last, so the whole padded area responds to
    // clicks.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(if (isSelected) accentColor.copy(alpha = 0.18f) else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weight takes the remaining width after the tick is measured, so the tick always sits
        // at the trailing edge and a long name cannot push it off.
        Text(
            text = category.categoryName,
            color = if (isSelected) accentColor else MaterialTheme.colorScheme.onSurface,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
            modifier = Modifier.weight(1f)
        )
        // Unselected rows draw nothing here, so their text can use the full width.
        if (isSelected) {
            Icon(Icons.Default.Check, contentDescription = null, tint = accentColor, modifier = Modifier.size(18.dp))
        }
    }
}
