/*
 * Builds the Material colour scheme for the app from two settings: the theme mode picks dark or
 * light colours, and the accent choice supplies primary and secondary. The top-level colours are
 * shared values, and the night palette uses two of them. Only the listed slots are set, so every
 * other slot keeps the defaults of darkColorScheme or lightColorScheme.
 */
package com.example.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.example.data.model.AccentColorChoice
import com.example.data.model.ThemeMode

/**
 * Background of the night scheme.
 */
val YamorDarkBg = Color(0xFF0B1120)
/**
 * Serves as the night surface and as the day scheme's text colour on background and surface.
 */
val yamorDeepNavy = Color(0xFF0F172A)
val yamorCyanPrimary = Color(0xFF00E5FF)
val yamorPurpleSecondary = Color(0xFF9333EA)
val yamorLiveRed = Color(0xFFEF4444)
val yamorGlassMed = Color(0x33FFFFFF)

/**
 * ThemeMode picks the dark or the light scheme; the accent colour is the primary of both.
 */
@Composable
fun YamorTvTheme(
    themeMode: ThemeMode,
    accentColor: AccentColorChoice,
    content: @Composable () -> Unit
) {
    // Slots not named here, such as onPrimary or error, keep the defaults of darkColorScheme.
    val colorScheme = when (themeMode) {
        ThemeMode.NIGHT -> darkColorScheme(
            primary = accentColor.primaryColor,
            secondary = accentColor.darkColor,
            background = YamorDarkBg,
            surface = yamorDeepNavy,
            onBackground = Color.White,
            onSurface = Color.White,
            onSurfaceVariant = Color(0xFF94A3B8)
        )
        // Slots not named here keep the defaults of lightColorScheme.
        ThemeMode.DAY -> lightColorScheme(
            primary = accentColor.primaryColor,
            secondary = accentColor.darkColor,
            background = Color(0xFFF8FAFC),
            surface = Color.White,
            onBackground = yamorDeepNavy,
            onSurface = yamorDeepNavy,
            onSurfaceVariant = Color(0xFF475569)
        )
    }
    // Everything inside reads these colours through MaterialTheme.colorScheme. For example,
    // SettingsScreen's headings use primary, which is the accent.
    MaterialTheme(colorScheme = colorScheme, content = content)
}
