/*
 * Declares the single config request; each call supplies its target URL through @Url.
 */
package com.example.data.remote

import com.example.data.model.RemoteConfig
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

/** Fetches the app's remote configuration from a full URL. */
interface RemoteConfigService {
    @GET
    suspend fun getRemoteConfig(@Url url: String): Response<RemoteConfig>
}
