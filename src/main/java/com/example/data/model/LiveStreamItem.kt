/*
 * Describes one live stream entry with its JSON key names. Only name and streamId lack defaults;
 * streamType defaults to "live", tvArchive to 0, and the rest to null.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * This annotation makes Moshi use LiveStreamItemJsonAdapter for this class.
 */
@JsonClass(generateAdapter = true)
public data class LiveStreamItem(
    @Json(name = "num") public val num: Int? = null,
    @Json(name = "name") public val name: String,
    @Json(name = "stream_type") public val streamType: String? = "live",
    @Json(name = "stream_id") public val streamId: Int,
    @Json(name = "stream_icon") public val streamIcon: String? = null,
    @Json(name = "epg_channel_id") public val epgChannelId: String? = null,
    @Json(name = "added") public val added: String? = null,
    @Json(name = "category_id") public val categoryId: String? = null,
    @Json(name = "custom_sid") public val customSid: String? = null,
    @Json(name = "tv_archive") public val tvArchive: Int? = 0,
    @Json(name = "direct_source") public val directSource: String? = null
)
