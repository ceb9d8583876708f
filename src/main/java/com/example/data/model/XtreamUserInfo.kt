package com.example.data.model

/**
 * The account part of the server's login answer. Every field may be missing from the server.
 */
data class XtreamUserInfo(
    val username: String? = null,
    val status: String? = null,
    val expDate: String? = null,
    val isTrial: String? = null,
    val activeCons: String? = null,
    val maxConnections: String? = null,
    val message: String? = null,
    val auth: Int? = null
)
