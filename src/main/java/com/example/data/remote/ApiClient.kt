/*
 * Builds and caches the Retrofit services that reach Xtream servers and the remote config source.
 * All of them share one OkHttp client and one Moshi, so every call uses the same timeouts and
 * connection pool.
 */
package com.example.data.remote

import com.squareup.moshi.Moshi
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * One OkHttp client and one Moshi for the whole app; a Retrofit service per server base URL.
 * Moshi finds the model classes' *JsonAdapter classes by name.
 */
object ApiClient {
    private val moshi: Moshi = Moshi.Builder().build()

    /**
     * A whole call is cut off at 45 seconds, even when the connect and each read stay within their
     * own limits.
     */
    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .callTimeout(45, TimeUnit.SECONDS)
        .build()

    /**
     * Keyed by base URL. Under a race, getOrPut may build a service twice, but every caller gets
     * the one that ends up stored.
     */
    private val services = ConcurrentHashMap<String, XtreamApiService>()

    private fun retrofit(baseUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(httpClient)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()

    /** baseUrl must end in "/", as XtreamCredentials.formattedBaseUrl does. */
    fun getService(baseUrl: String): XtreamApiService =
        services.getOrPut(baseUrl) { retrofit(baseUrl).create(XtreamApiService::class.java) }

    /** The config service is called with full URLs, so its base URL is never used. */
    private val remoteConfigService: RemoteConfigService by lazy {
        retrofit("http://localhost/").create(RemoteConfigService::class.java)
    }

    fun getConfigService(): RemoteConfigService = remoteConfigService
}
