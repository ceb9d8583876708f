/*
 * Supported interface languages, each with a short code, an English title and a native title.
 */
package com.example.data.model

enum class AppLanguage(val code: String, val title: String, val nativeTitle: String) {
    ARABIC("ar", "Arabic", "العربية"),
    ENGLISH("en", "English", "English")
}
