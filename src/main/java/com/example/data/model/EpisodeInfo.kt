/*
 * Optional episode details parsed by Moshi. Each field defaults to null, so missing keys are
 * accepted, and releasedate maps to releaseDate.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EpisodeInfo(
    @Json(name = "duration")
    val duration: String? = null,
    @Json(name = "plot")
    val plot: String? = null,
    @Json(name = "releasedate")
    val releaseDate: String? = null,
    @Json(name = "movie_image")
    val movieImage: String? = null
)
