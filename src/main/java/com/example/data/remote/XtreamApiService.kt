/*
 * Describes the Xtream player endpoints as Retrofit suspend calls against a per-server base URL
 * supplied by ApiClient. Category and stream lists decode straight into the model classes, while
 * the login call and series details return raw bodies for the caller to parse. Each call returns
 * the Retrofit Response, so a non-2xx status comes back in the Response instead of as an
 * exception.
 */
package com.example.data.remote

import com.example.data.model.CategoryItem
import com.example.data.model.LiveStreamItem
import com.example.data.model.SeriesItem
import com.example.data.model.VodStreamItem
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The Xtream player API: every call is player_api.php with the account's username and password.
 * A null categoryId leaves the parameter out, so the server answers every category.
 */
interface XtreamApiService {
    /**
     * Sends no action, only the credentials; the body comes back unparsed for the caller to read.
     */
    @GET("player_api.php")
    suspend fun authenticate(
        @Query("username") username: String,
        @Query("password") password: String
    ): Response<ResponseBody>

    /**
     * The action is fixed in the path's query string, and Retrofit appends username and password
     * after it.
     */
    @GET("player_api.php?action=get_live_categories")
    suspend fun getLiveCategories(
        @Query("username") username: String,
        @Query("password") password: String
    ): Response<List<CategoryItem>>

    @GET("player_api.php?action=get_vod_categories")
    suspend fun getVodCategories(
        @Query("username") username: String,
        @Query("password") password: String
    ): Response<List<CategoryItem>>

    @GET("player_api.php?action=get_series_categories")
    suspend fun getSeriesCategories(
        @Query("username") username: String,
        @Query("password") password: String
    ): Response<List<CategoryItem>>

    @GET("player_api.php?action=get_live_streams")
    suspend fun getLiveStreams(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("category_id") categoryId: String?
    ): Response<List<LiveStreamItem>>

    @GET("player_api.php?action=get_vod_streams")
    suspend fun getVodStreams(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("category_id") categoryId: String?
    ): Response<List<VodStreamItem>>

    @GET("player_api.php?action=get_series")
    suspend fun getSeries(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("category_id") categoryId: String?
    ): Response<List<SeriesItem>>

    /**
     * Takes the action as an argument instead of fixing it in the path, and returns the body
     * unparsed.
     */
    @GET("player_api.php")
    suspend fun getSeriesInfoRaw(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String,
        @Query("series_id") seriesId: Int
    ): Response<ResponseBody>
}
