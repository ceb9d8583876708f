/*
 * Holds user preferences and account status fields as one immutable value. Defaults apply to any
 * omitted field.
 */
package com.example.data.model

data class AppSettings(
    val themeMode: ThemeMode = ThemeMode.NIGHT,
    val accentColor: AccentColorChoice = AccentColorChoice.BLUE,
    val language: AppLanguage = AppLanguage.ARABIC,
    val isRocketMode: Boolean = true,
    val expDate: String = "2027-12-31",
    val activeConnections: String = "1 / 4",
    val status: String = "Active"
)
