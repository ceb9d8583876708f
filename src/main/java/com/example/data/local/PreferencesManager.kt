/*
 * Persists app state in one SharedPreferences file: settings, the Xtream account, the logged-in
 * flag, a set of favourite ids and a schedule image URL. Every getter reads the preferences
 * directly, so it returns the last value written. Every write uses apply, which updates the
 * in-memory values at once and writes to disk in the background. Readers fall back to the model
 * classes' defaults for any missing key.
 */
package com.example.data.local

import android.app.Application
import android.content.Context
import com.example.data.model.AppSettings
import com.example.data.model.XtreamCredentials

/**
 * Keeps settings, the account, favourites and the match schedule URL in SharedPreferences.
 * Saved credentials mark the session logged in; clearCredentials ends it.
 */
class PreferencesManager(application: Application) {
    /**
     * Private mode limits the file to this app; every method reads and writes this one file.
     */
    private val prefs = application.getSharedPreferences("yamor_tv_prefs", Context.MODE_PRIVATE)

    /**
     * False until saveCredentials runs, and false again after clearCredentials.
     */
    val isLoggedIn: Boolean
        get() = prefs.getBoolean(KEY_LOGGED_IN, false)

    fun getSettings(): AppSettings {
        // A fresh AppSettings supplies the fallback for each missing key, so a first launch gets
        // the default settings.
        val defaults = AppSettings()
        return AppSettings(
            themeMode = enumOrDefault(prefs.getString("theme_mode", null), defaults.themeMode),
            accentColor = enumOrDefault(prefs.getString("accent_color", null), defaults.accentColor),
            language = enumOrDefault(prefs.getString("language", null), defaults.language),
            isRocketMode = prefs.getBoolean("rocket_mode", defaults.isRocketMode),
            expDate = prefs.getString("exp_date", null) ?: defaults.expDate,
            activeConnections = prefs.getString("active_connections", null) ?: defaults.activeConnections,
            status = prefs.getString("status", null) ?: defaults.status
        )
    }

    fun saveSettings(settings: AppSettings) {
        // Enums are stored by name, matching what enumOrDefault reads back; renaming a constant
        // makes the old saved value fall back to the default.
        prefs.edit()
            .putString("theme_mode", settings.themeMode.name)
            .putString("accent_color", settings.accentColor.name)
            .putString("language", settings.language.name)
            .putBoolean("rocket_mode", settings.isRocketMode)
            .putString("exp_date", settings.expDate)
            .putString("active_connections", settings.activeConnections)
            .putString("status", settings.status)
            .apply()
    }

    /** Without saved credentials this gives XtreamCredentials' own defaults. */
    fun getCredentials(): XtreamCredentials {
        val defaults = XtreamCredentials()
        return XtreamCredentials(
            serverUrl = prefs.getString(KEY_SERVER, null) ?: defaults.serverUrl,
            username = prefs.getString(KEY_USER, null) ?: defaults.username,
            password = prefs.getString(KEY_PASSWORD, null) ?: defaults.password,
            profileName = prefs.getString(KEY_PROFILE, null) ?: defaults.profileName
        )
    }

    /**
     * Writes the four fields and the logged-in flag in one edit, so isLoggedIn becomes true in the
     * same step that stores the account.
     */
    fun saveCredentials(credentials: XtreamCredentials) {
        prefs.edit()
            .putString(KEY_SERVER, credentials.serverUrl)
            .putString(KEY_USER, credentials.username)
            .putString(KEY_PASSWORD, credentials.password)
            .putString(KEY_PROFILE, credentials.profileName)
            .putBoolean(KEY_LOGGED_IN, true)
            .apply()
    }

    /**
     * Removes the account keys rather than blanking them, so getCredentials returns the defaults
     * afterwards.
     */
    fun clearCredentials() {
        prefs.edit()
            .remove(KEY_SERVER)
            .remove(KEY_USER)
            .remove(KEY_PASSWORD)
            .remove(KEY_PROFILE)
            .putBoolean(KEY_LOGGED_IN, false)
            .apply()
    }

    /**
     * The set returned by getStringSet must not be changed in place; toSet copies it, so callers
     * and toggleFavorite work on their own set.
     */
    fun getFavorites(): Set<String> = prefs.getStringSet(KEY_FAVORITES, emptySet())!!.toSet()

    fun toggleFavorite(id: String) {
        val favorites = getFavorites()
        // Builds a new set rather than adding in place, so putStringSet gets a different instance
        // from the stored one. Toggling the same id twice leaves the set as it was.
        val updated = if (id in favorites) favorites - id else favorites + id
        prefs.edit().putStringSet(KEY_FAVORITES, updated).apply()
    }

    /**
     * An empty string means no URL has been saved.
     */
    fun getMatchScheduleImageUrl(): String = prefs.getString(KEY_SCHEDULE_URL, "") ?: ""

    fun saveMatchScheduleImageUrl(url: String) {
        prefs.edit().putString(KEY_SCHEDULE_URL, url).apply()
    }

    /**
     * Compares the stored name exactly against each constant; a null or unknown name gives
     * default. Example: "DAY" gives ThemeMode.DAY, while "day" gives the default.
     */
    private inline fun <reified T : Enum<T>> enumOrDefault(name: String?, default: T): T =
        enumValues<T>().firstOrNull { it.name == name } ?: default

    private companion object {
        const val KEY_LOGGED_IN = "logged_in"
        const val KEY_SERVER = "server_url"
        const val KEY_USER = "username"
        const val KEY_PASSWORD = "password"
        const val KEY_PROFILE = "profile_name"
        const val KEY_FAVORITES = "favorites"
        const val KEY_SCHEDULE_URL = "match_schedule_image_url"
    }
}
