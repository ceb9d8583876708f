package com.example.data.model

/**
 * One playable item of any ContentType as the screens show it. id carries a type prefix
 * ("live_", "vod_", "series_") so ids stay unique across types; numericId is the server's id.
 */
data class StreamContent(
    val id: String,
    val title: String,
    val contentType: ContentType,
    val numericId: Int,
    val categoryId: String,
    val categoryName: String,
    val coverImage: String? = null,
    val backgroundImage: String? = null,
    val streamUrl: String = "",
    val quality: String? = null,
    val rating: String? = null,
    val containerExtension: String = "",
    val year: String? = null,
    val plot: String? = null,
    val genre: String? = null,
    val director: String? = null,
    val cast: String? = null,
    val totalEpisodes: Int = 0
)
