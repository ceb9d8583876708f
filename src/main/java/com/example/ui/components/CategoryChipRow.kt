/*
 * Draws a horizontally scrolling row of category chips, one per list entry. Tapping a chip only
 * reports that category through the callback, and the caller passes the chosen one back as the
 * selection. Selection is matched by categoryId, so a different object with the same id still
 * shows as selected. Each chip keeps its own focus flag, which enlarges it and changes its border.
 */
package com.example.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.model.CategoryItem
import com.example.ui.theme.yamorCyanPrimary
import com.example.ui.theme.yamorDeepNavy
import com.example.ui.theme.yamorGlassMed

@Composable
fun CategoryChipRow(
    categories: List<CategoryItem>,
    selectedCategory: CategoryItem?,
    onCategorySelect: (CategoryItem) -> Unit,
    modifier: Modifier = Modifier,
    accentColor: Color = yamorCyanPrimary
) {
    LazyRow(
        modifier = modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Keying by categoryId keeps each chip's remembered focus flag attached to its category
        // when the list reorders; LazyRow rejects duplicate keys, so ids must be unique.
        items(categories, key = { it.categoryId }) { category ->
            val isSelected = category.categoryId == selectedCategory?.categoryId
            // Held per item key, so it resets when a category leaves the list and comes back.
            var isChipFocused by remember { mutableStateOf(false) }

            val chipBg = if (isSelected) accentColor else yamorGlassMed
            val chipBorder = if (isSelected) accentColor else Color.White.copy(alpha = 0.12f)
            // Dark text is used on the accent fill and dimmed white on the glass fill.
            val chipTextColor = if (isSelected) yamorDeepNavy else Color.White.copy(alpha = 0.72f)

            // Focused chips are slightly enlarged
            val chipScaleVal: Float = if (isChipFocused) 1.06f else 1f

            // scale changes only drawing, not layout: a 100dp chip focused grows to 106dp, 3dp per
            // side, which fits inside the 8dp gap without moving its neighbours.
            ElevatedCard(
                shape = RoundedCornerShape(20.dp),
                colors = androidx.compose.material3.CardDefaults.elevatedCardColors(
                    containerColor = chipBg
                ),
                onClick = { onCategorySelect(category) },
                modifier = Modifier
                    .scale(scaleX = chipScaleVal, scaleY = chipScaleVal)
                    .onFocusChanged { isChipFocused = it.isFocused }
            ) {
                // The border sits inside the padding, so it outlines the content rather than the
                // card edge; focus overrides the selected colour.
                Row(
                    modifier = Modifier
                        .padding(horizontal = 14.dp, vertical = 8.dp)
                        .border(
                            width = if (isChipFocused) 2.dp else 1.dp,
                            color = if (isChipFocused) yamorCyanPrimary else chipBorder,
                            shape = RoundedCornerShape(20.dp)
                        ),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // The icon has no content description, so screen readers skip it, and clicking
                    // a selected chip still calls onCategorySelect with it.
                    if (isSelected) {
                        Icon(
                            imageVector = IconProvider.Close,
                            contentDescription = null,
                            tint = yamorDeepNavy,
                            modifier = Modifier.size(14.dp)
                        )
                    }

                    YamorText(
                        text = category.categoryName,
                        color = chipTextColor,
                        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
                    )
                }
            }
        }
    }
}
