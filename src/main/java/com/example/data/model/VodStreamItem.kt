package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * name and streamId have no defaults, so JSON lacking either key fails to parse. Parameter order
 * and types must stay in step with the constructor lookup in VodStreamItemJsonAdapter.
 */
@JsonClass(generateAdapter = true)
data class VodStreamItem(
    @Json(name = "num") val num: Int? = null,
    @Json(name = "name") val name: String,
    @Json(name = "stream_type") val streamType: String? = "movie",
    @Json(name = "stream_id") val streamId: Int,
    @Json(name = "stream_icon") val streamIcon: String? = null,
    @Json(name = "rating") val rating: String? = null,
    @Json(name = "rating_5based") val rating5Based: Double? = null,
    @Json(name = "added") val added: String? = null,
    @Json(name = "category_id") val categoryId: String? = null,
    @Json(name = "container_extension") val containerExtension: String? = null,
    @Json(name = "custom_sid") val customSid: String? = null,
    @Json(name = "direct_source") val directSource: String? = null
)
