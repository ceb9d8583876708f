/*
 * Holds a stream server address, username and password, and turns them into live, movie and series
 * stream URLs. Each builder starts from a normalized base address, then appends a path segment,
 * the URI-encoded username and password, an id and an extension. The default serverUrl and
 * username come from decoding Base64 literals when the object is constructed. The builders do not
 * call isValid, so callers who need the check must run it themselves.
 */
package com.example.data.model

import android.net.Uri
import android.util.Base64

data class XtreamCredentials(
    val serverUrl: String = decodeBase64("aHR0cDovL1Zhci10di5jb20="),
    val username: String = decodeBase64("MTAyMDEwMjA="),
    val password: String = "YOUR_ACCESS_CODE",
    val profileName: String = "Demo Stream Server"
) {
    companion object {
        const val DEFAULT_SERVER_HOST = "http://iptv-host.example"
        const val HARDCODED_USERNAME = "YOUR_ACCESS_CODE"
        const val DEFAULT_CODE = "YOUR_ACCESS_CODE"

        /**
         * The Android decoder is tried first. If it throws anything, the same text goes to
         * java.util.Base64. If both fail, the result is an empty string, which makes isValid false
         * for that field. Decoded text is trimmed.
         */
        fun decodeBase64(base64Str: String): String {
            return try {
                val decodedBytes = android.util.Base64.decode(base64Str, android.util.Base64.DEFAULT)
                String(decodedBytes).trim()
            } catch (e: Throwable) {
                try {
                    val decodedBytes = java.util.Base64.getDecoder().decode(base64Str)
                    String(decodedBytes).trim()
                } catch (e2: Throwable) {
                    ""
                }
            }
        }
    }

    fun isValid(): Boolean {
        return serverUrl.isNotBlank() && username.isNotBlank() && password.isNotBlank()
    }

    val formattedBaseUrl: String get() {
        var url = serverUrl.trim()
        
        // Collapse accidental double slashes while keeping the scheme separator intact
        url = url.replace("://", "###")
        url = url.replace("//", "/")
        url = url.replace("###", "://")
        
        // Ensure scheme (http:// or https://) is present
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://$url"
        }
        // Ensure trailing slash is present
        if (!url.endsWith("/")) {
            url += "/"
        }
        return url
    }

    /**
     * Builds complete live streaming URL for a channel
     */
    fun buildLiveStreamUrl(streamId: Int): String {
        val base = formattedBaseUrl
        return "${base}live/${Uri.encode(username)}/${Uri.encode(password)}/$streamId.ts"
    }

    /**
     * Builds complete movie/VOD streaming URL for VOD streams
     */
    fun buildVodStreamUrl(streamId: Int, extension: String = "mp4"): String {
        val base = formattedBaseUrl
        // Only one leading dot is removed, so ".mp4" and "mp4" both give "mp4".
        val cleanExtension = extension.removePrefix(".")
        return "${base}movie/${Uri.encode(username)}/${Uri.encode(password)}/$streamId.$cleanExtension"
    }

    /**
     * Builds a series episode URL from the given server and credentials.
     */
    fun getEpisodeStreamUrl(
        serverUrl: String,
        username: String,
        pass: String,
        episodeId: String,
        extension: String
    ): String {
        // Uses its parameters, not this object's fields. It collapses slashes like
        // formattedBaseUrl but adds no scheme and drops one trailing "/", because the path below
        // supplies its own separator.
        val cleanServer = serverUrl.trim()
            .replace("://", "###")
            .replace("//", "/")
            .replace("###", "://")
            .removeSuffix("/")
        val cleanExt = extension.removePrefix(".")
        return "$cleanServer/series/${Uri.encode(username)}/${Uri.encode(pass)}/$episodeId.$cleanExt".trim()
    }

    /**
     * Builds complete series streaming URL for episodes
     */
    fun buildSeriesStreamUrl(episodeId: String, extension: String = "mp4"): String {
        return getEpisodeStreamUrl(formattedBaseUrl, username, password, episodeId, extension)
    }

    /**
     * Same URL as buildSeriesStreamUrl
     */
    fun buildEpisodeStreamUrl(episodeId: String, extension: String = "mp4"): String {
        return buildSeriesStreamUrl(episodeId, extension)
    }
}
