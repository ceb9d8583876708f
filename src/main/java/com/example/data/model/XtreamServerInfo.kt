/*
 * Describes the server section of a JSON reply. Every field is an optional nullable String,
 * including the ports, so missing keys stay null.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class XtreamServerInfo(
    @Json(name = "url") val url: String? = null,
    @Json(name = "port") val port: String? = null,
    @Json(name = "https_port") val httpsPort: String? = null,
    @Json(name = "server_protocol") val serverProtocol: String? = null,
    @Json(name = "rtmp_port") val rtmpPort: String? = null,
    @Json(name = "timezone") val timezone: String? = null,
    @Json(name = "time_now") val timeNow: String? = null
)
