/*
 * Holds three optional strings read from the announcement_text, match_schedule_image_url and
 * telegram_link keys, each defaulting to null.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class RemoteConfig(
    @Json(name = "announcement_text") public val announcementText: String? = null,
    @Json(name = "match_schedule_image_url") public val matchScheduleImageUrl: String? = null,
    @Json(name = "telegram_link") public val telegramLink: String? = null
)
