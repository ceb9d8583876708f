/*
 * Defines the fixed accent colors a user can pick. Each entry carries an English label, an Arabic
 * label and two Compose colors: a primary color and a darker companion.
 */
package com.example.data.model

import androidx.compose.ui.graphics.Color

/**
 * Each entry stores both labels, so display code can pick one by language from the enum value
 * alone.
 */
enum class AccentColorChoice(
    val englishName: String,
    val arabicName: String,
    val primaryColor: Color,
    val darkColor: Color
) {
    PURPLE(
        englishName = "Purple",
        arabicName = "البنفسجي",
        primaryColor = Color(0xFF9333EA),
        darkColor = Color(0xFF7E22CE)
    ),
    GOLD(
        englishName = "Gold",
        arabicName = "الذهبي",
        primaryColor = Color(0xFFF59E0B),
        darkColor = Color(0xFFD97706)
    ),
    GREEN(
        englishName = "Green",
        arabicName = "الأخضر",
        primaryColor = Color(0xFF10B981),
        darkColor = Color(0xFF059669)
    ),
    RED(
        englishName = "Red",
        arabicName = "الأحمر",
        primaryColor = Color(0xFFEF4444),
        darkColor = Color(0xFFDC2626)
    ),
    BLUE(
        englishName = "Blue",
        arabicName = "الأزرق",
        primaryColor = Color(0xFF00E5FF),
        darkColor = Color(0xFF0284C7)
    )
}
