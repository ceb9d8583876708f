/*
 * Declares the contract for reaching an Xtream-style service: checking credentials, loading a
 * remote config and a match schedule image URL, and listing categories and streams for live, VOD
 * and series content. Every call is a suspend function that returns a Result, so callers branch on
 * success or failure. Each call except getRemoteConfig takes the credentials as an argument, so
 * the interface itself holds none.
 */
package com.example.data.repository

import com.example.data.model.CategoryItem
import com.example.data.model.RemoteConfig
import com.example.data.model.StreamContent
import com.example.data.model.XtreamAuthResponse
import com.example.data.model.XtreamCredentials

interface XtreamRepository {
    suspend fun authenticate(credentials: XtreamCredentials): Result<XtreamAuthResponse>
    suspend fun getRemoteConfig(): Result<RemoteConfig>
    suspend fun getMatchScheduleImageUrl(credentials: XtreamCredentials): Result<String>

    /**
     * forceRefresh defaults to false, so callers that omit it accept whatever the implementation
     * may already hold; passing true asks for fresh data.
     */
    suspend fun getLiveCategories(credentials: XtreamCredentials, forceRefresh: Boolean = false): Result<List<CategoryItem>>
    suspend fun getVodCategories(credentials: XtreamCredentials, forceRefresh: Boolean = false): Result<List<CategoryItem>>
    suspend fun getSeriesCategories(credentials: XtreamCredentials, forceRefresh: Boolean = false): Result<List<CategoryItem>>

    /**
     * categoryId defaults to null, and what a null id selects is left to the implementation.
     */
    suspend fun getLiveStreams(credentials: XtreamCredentials, categoryId: String? = null, forceRefresh: Boolean = false): Result<List<StreamContent>>
    suspend fun getVodStreams(credentials: XtreamCredentials, categoryId: String? = null, forceRefresh: Boolean = false): Result<List<StreamContent>>
    suspend fun getSeries(credentials: XtreamCredentials, categoryId: String? = null, forceRefresh: Boolean = false): Result<List<StreamContent>>
    
    /**
     * This is not a suspend function, so it can be called outside a coroutine.
     */
    fun clearCache()
}
