/*
 * Models one series episode with its JSON key names. containerExtension defaults to "mp4" and info
 * to null when they are omitted.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SeriesEpisode(
    @Json(name = "id") val id: String,
    @Json(name = "episode_num") val episodeNum: Int,
    @Json(name = "title") val title: String,
    @Json(name = "container_extension") val containerExtension: String? = "mp4",
    @Json(name = "info") val info: EpisodeInfo? = null
)
