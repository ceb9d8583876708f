/*
 * Holds the two colour schemes the settings can choose between.
 */
package com.example.data.model

/**
 * NIGHT is the default dark scheme; DAY is the light one.
 */
enum class ThemeMode {
    NIGHT, DAY
}
