/*
 * Draws a fixed-width, full-height vertical navigation rail of six tabs, each an icon and a label,
 * with a small caption at the bottom. The caller owns the current tab, language and accent color;
 * this composable only reads them and reports taps through onTabSelected, so the highlight moves
 * only after the caller passes back a new currentTab. Each row keeps its own focus flag. When the
 * background, border and content colors are chosen, focus outranks selection, so the focused row
 * stands out even over the selected one.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.LocalMovies
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.AppLanguage
import com.example.ui.theme.YamorDarkBg
import com.example.viewmodel.NavigationTab

@Composable
fun YamorTvSidebar(
    currentTab: NavigationTab,
    language: AppLanguage,
    accentColor: Color,
    onTabSelected: (NavigationTab) -> Unit,
    modifier: Modifier = Modifier
) {
    // Only ARABIC switches the labels; every other AppLanguage value falls back to the English
    // strings.
    val isAr = language == AppLanguage.ARABIC

    // The list is rebuilt on each recomposition, and its order sets the on-screen order of the
    // tabs.
    val navItems = listOf(
        SidebarNavItem(NavigationTab.HOME, if (isAr) "الرئيسية" else "Home", Icons.Default.Home),
        SidebarNavItem(NavigationTab.LIVE_TV, if (isAr) "القنوات" else "Live TV", Icons.Default.LiveTv),
        SidebarNavItem(NavigationTab.MOVIES, if (isAr) "الأفلام" else "Movies", Icons.Default.LocalMovies),
        SidebarNavItem(NavigationTab.SERIES, if (isAr) "المسلسلات" else "Series", Icons.Default.Tv),
        SidebarNavItem(NavigationTab.SETTINGS, if (isAr) "الإعدادات" else "Settings", Icons.Default.Settings),
        SidebarNavItem(NavigationTab.SEARCH, if (isAr) "بحث" else "Search", Icons.Default.Search)
    )

    // The caller's modifier comes first in the chain, and the 220 dp width, full height, faint
    // outline border and test tag are appended after it.
    Surface(
        modifier = modifier
            .width(220.dp)
            .fillMaxHeight()
            .border(
                width = 1.dp,
                color = MaterialTheme.colorScheme.outline.copy(alpha = 0.25f)
            )
            .testTag("yamor_tv_sidebar"),
        color = YamorDarkBg,
        tonalElevation = 6.dp
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 12.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(8.dp))

            // weight(1f) gives the tab column all the height left after the top spacer and the
            // caption, which pushes the caption to the bottom edge.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                navItems.forEach { item ->
                    val isSelected = currentTab == item.tab
                    // Because remember runs inside forEach, each row's focus flag is tied to its
                    // position in the loop, so reordering navItems would hand a row another row's
                    // flag.
                    var isFocused by remember { mutableStateOf(false) }
                    
                    // A focused row gets the full accent, a selected but unfocused row gets the
                    // accent at 0.22 alpha, and every other row is transparent.
                    val bgColor = when {
                        isFocused -> accentColor
                        isSelected -> accentColor.copy(alpha = 0.22f)
                        else -> Color.Transparent
                    }
                    
                    val contentColor = when {
                        // A focused row gets black content only when the accent exactly equals
                        // this one fixed color; any other accent, even a close shade, gets white.
                        isFocused -> if (accentColor == Color(0xFFF59E0B)) Color.Black else Color.White
                        isSelected -> accentColor
                        else -> Color(0xFF94A3B8)
                    }
                    
                    val shape = RoundedCornerShape(12.dp)
                    // This is passed to clickable with a null indication, so no press effect is
                    // drawn and only the focus and selection colors mark the row.
                    val interactionSource = remember { MutableInteractionSource() }

                    // For example, while another row holds focus, the selected tab shows an accent
                    // border over its 0.22 tint, and the focused row shows a white border over the
                    // full accent.
                    val borderColor = when {
                        isFocused -> Color.White
                        isSelected -> accentColor
                        else -> Color.Transparent
                    }

                    // clip comes before background so the fill follows the rounded shape, and
                    // onFocusChanged comes before focusable so it observes that node's focus.
                    // padding comes after clickable, so the whole 50 dp row is clickable, padding
                    // included.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(50.dp)
                            .clip(shape)
                            .background(bgColor)
                            .border(2.dp, borderColor, shape)
                            .onFocusChanged { isFocused = it.isFocused }
                            .focusable()
                            .clickable(
                                interactionSource = interactionSource,
                                indication = null
                            ) {
                                // This only reports the tap; the highlight moves only when the
                                // caller recomposes with a new currentTab.
                                onTabSelected(item.tab)
                            }
                            .padding(horizontal = 14.dp)
                            .testTag("tv_sidebar_tab_${item.tab.name.lowercase()}"),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // The label doubles as the content description, so it follows the same
                        // language switch.
                        Icon(
                            imageVector = item.icon,
                            contentDescription = item.label,
                            modifier = Modifier.size(22.dp),
                            tint = contentColor
                        )
                        Spacer(modifier = Modifier.width(14.dp))
                        // The text uses the same color as the icon and turns bold when the row is
                        // selected or focused, otherwise medium.
                        Text(
                            text = item.label,
                            color = contentColor,
                            fontSize = 14.sp,
                            fontWeight = if (isSelected || isFocused) FontWeight.Bold else FontWeight.Medium
                        )
                    }
                }
            }

            // This caption stays the same in both languages and sits below the weighted column, at
            // the bottom of the rail.
            Text(
                text = "YAMOR TV",
                color = Color(0xFF475569),
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}
