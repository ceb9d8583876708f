/*
 * Fetches account data, category lists and stream lists from the server given by the credentials,
 * and turns each reply into the app's models. authenticate reads the login reply by hand with
 * org.json and decides success from its auth and status fields. The six list getters share one
 * pattern: build a key, return the stored list unless forceRefresh is set, otherwise fetch, map,
 * store and return, and fall back to the stored list when the request fails. Lists live in
 * process-wide maps that clearCache empties together. Network work runs on Dispatchers.IO, and
 * errors are returned as Result values.
 */
package com.example.data.repository

import com.example.data.model.CategoryItem
import com.example.data.model.ContentType
import com.example.data.model.RemoteConfig
import com.example.data.model.StreamContent
import com.example.data.model.XtreamAuthResponse
import com.example.data.model.XtreamCredentials
import com.example.data.model.XtreamServerInfo
import com.example.data.model.XtreamUserInfo
import com.example.data.remote.ApiClient
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import retrofit2.HttpException

class XtreamRepositoryImpl : XtreamRepository {

    /**
     * The maps sit in the companion object, so every instance of this repository reads and writes
     * the same entries for the life of the process. ConcurrentHashMap lets getters running at once
     * on IO threads update them. Each map holds one kind of list, keyed by getCacheKey.
     */
    companion object {
        private val cacheLiveCategories = ConcurrentHashMap<String, List<CategoryItem>>()
        private val cacheVodCategories = ConcurrentHashMap<String, List<CategoryItem>>()
        private val cacheSeriesCategories = ConcurrentHashMap<String, List<CategoryItem>>()
        /**
         * The stream maps hold lists after mapping to StreamContent, and their keys include the
         * category, so one account can have one entry per category plus one for "all".
         */
        private val cacheLiveStreams = ConcurrentHashMap<String, List<StreamContent>>()
        private val cacheVodStreams = ConcurrentHashMap<String, List<StreamContent>>()
        private val cacheSeries = ConcurrentHashMap<String, List<StreamContent>>()
    }

    /**
     * Empties every map shared by all instances, so the next call to any list getter goes to the
     * network even without forceRefresh. Authentication and remote config keep no cached state, so
     * they are not affected.
     */
    override fun clearCache() {
        cacheLiveCategories.clear()
        cacheVodCategories.clear()
        cacheSeriesCategories.clear()
        cacheLiveStreams.clear()
        cacheVodStreams.clear()
        cacheSeries.clear()
    }

    /**
     * Joins base URL, user name and list kind with underscores: a base "B", user "u" and extra
     * "live_cats" give "B_u_live_cats". The password is not part of the key, so the same URL and
     * user share entries across passwords.
     */
    private fun getCacheKey(credentials: XtreamCredentials, extra: String = ""): String {
        return "${credentials.formattedBaseUrl}_${credentials.username}_$extra"
    }

    /**
     * Succeeds only when the HTTP call succeeds, the body is non-blank JSON with a user_info
     * object, and that object shows an authenticated account; each other outcome becomes a failure
     * with a message or the caught exception.
     */
    override suspend fun authenticate(credentials: XtreamCredentials): Result<XtreamAuthResponse> = withContext(Dispatchers.IO) {
        try {
            val service = ApiClient.getService(credentials.formattedBaseUrl)
            val response = service.authenticate(credentials.username, credentials.password)
            if (response.isSuccessful) {
                // The body is read once as text. A null body becomes an empty string and is
                // rejected by the blank check below.
                val rawJson = response.body()?.string() ?: ""
                if (rawJson.isBlank()) {
                    return@withContext Result.failure(Exception("كود غير صالح"))
                }

                // Text that is not a JSON object makes the JSONObject constructor throw, which the
                // catch below returns as a failure.
                val json = JSONObject(rawJson)
                val userObj = json.optJSONObject("user_info")
                // server_info is optional; when absent the response carries a null server info
                // instead of failing.
                val serverObj = json.optJSONObject("server_info")

                if (userObj == null) {
                    return@withContext Result.failure(Exception("كود غير صالح"))
                }

                // A present auth field that optInt can read as a number gives that number. When it
                // cannot, the fallback is 1 only for the text "1", so other unreadable values
                // count as 0. A missing field gives -1, which is neither 0 nor 1.
                val authIntVal = if (userObj.has("auth")) {
                    userObj.optInt("auth", if (userObj.optString("auth") == "1") 1 else 0)
                } else {
                    -1 // Missing auth field
                }
                val statusStr = userObj.optString("status", "")
                
                // Either signal is enough. With auth missing (-1) and status "active", the login
                // succeeds, because the status check ignores case.
                val isAuthenticated = authIntVal == 1 || statusStr.equals("Active", ignoreCase = true)
                
                if (!isAuthenticated) {
                    // The order matters: auth 0 wins over status, so auth 0 with status "Expired"
                    // still gets the first message. Only when auth is not 0 do the status texts
                    // and then the server's own message pick the text.
                    val errorMessage = when {
                        authIntVal == 0 -> "كود غير صالح"
                        statusStr.equals("Expired", ignoreCase = true) -> "الاشتراك منتهي الصلاحية"
                        statusStr.equals("Banned", ignoreCase = true) -> "الحساب محظور"
                        statusStr.equals("Disabled", ignoreCase = true) -> "الحساب معطل"
                        userObj.has("message") && userObj.optString("message").isNotBlank() -> userObj.optString("message")
                        else -> "كود غير صالح"
                    }
                    return@withContext Result.failure(Exception(errorMessage))
                }

                // Fields absent from user_info take fixed defaults, and the user name falls back
                // to the one in the credentials. A blank status is stored as "Active", and auth -1
                // is stored as 1, since reaching this point already means the account was
                // accepted.
                val userInfo = XtreamUserInfo(
                    username = userObj.optString("username", credentials.username),
                    status = if (statusStr.isNotBlank()) statusStr else "Active",
                    expDate = userObj.optString("exp_date", "2027-12-31"),
                    isTrial = userObj.optString("is_trial", "0"),
                    activeCons = userObj.optString("active_cons", "1"),
                    maxConnections = userObj.optString("max_connections", "1"),
                    message = userObj.optString("message", "Connected to Nova Server"),
                    auth = if (authIntVal >= 0) authIntVal else 1
                )

                // The server URL falls back to the one in the credentials; the other fields fall
                // back to fixed texts or empty strings.
                val serverInfo = serverObj?.let {
                    XtreamServerInfo(
                        url = it.optString("url", credentials.serverUrl),
                        port = it.optString("port", ""),
                        httpsPort = it.optString("https_port", ""),
                        serverProtocol = it.optString("server_protocol", "http"),
                        rtmpPort = it.optString("rtmp_port", ""),
                        timezone = it.optString("timezone", "UTC"),
                        timeNow = it.optString("time_now", "")
                    )
                }

                return@withContext Result.success(XtreamAuthResponse(userInfo, serverInfo))
            } else {
                // Any non-2xx status gets the same fixed message; the status code itself is not
                // passed on.
                return@withContext Result.failure(Exception("كود غير صالح"))
            }
        } catch (e: Exception) {
            // This covers network errors, JSON parse errors and errors from ApiClient alike.
            return@withContext Result.failure(e)
        }
    }

    /**
     * Returns the stored list for this account when one exists and forceRefresh is false.
     * Otherwise it fetches, overwrites the entry and returns the fresh list. The vod and series
     * category getters below follow the same steps with their own map and key suffix.
     */
    override suspend fun getLiveCategories(credentials: XtreamCredentials, forceRefresh: Boolean): Result<List<CategoryItem>> = withContext(Dispatchers.IO) {
        val cacheKey = getCacheKey(credentials, "live_cats")
        // An empty list is still an entry, so a server that once answered with no categories is
        // not asked again until forceRefresh or clearCache.
        if (!forceRefresh && cacheLiveCategories.containsKey(cacheKey)) {
            // The elvis branch covers an entry removed by clearCache between the containsKey check
            // and this read.
            return@withContext Result.success(cacheLiveCategories[cacheKey] ?: emptyList())
        }
        try {
            val service = ApiClient.getService(credentials.formattedBaseUrl)
            val response = service.getLiveCategories(credentials.username, credentials.password)
            if (response.isSuccessful && response.body() != null) {
                val data = response.body()!!
                // Storing on every successful fetch is what lets a forced refresh update the entry
                // seen by later cached reads.
                cacheLiveCategories[cacheKey] = data
                return@withContext Result.success(data)
            } else {
                // A non-2xx status or a null body gives the last cached list, or a failure when
                // nothing is cached for this key.
                return@withContext cacheLiveCategories[cacheKey]?.let { Result.success(it) } ?: Result.failure(HttpException(response))
            }
        } catch (e: Exception) {
            // A thrown error also falls back to the stored list, even when forceRefresh was set,
            // so a failed refresh returns the old list as a success.
            return@withContext cacheLiveCategories[cacheKey]?.let { Result.success(it) } ?: Result.failure(e)
        }
    }

    /**
     * The same steps as the live category getter, using the vod map and the "vod_cats" key.
     */
    override suspend fun getVodCategories(credentials: XtreamCredentials, forceRefresh: Boolean): Result<List<CategoryItem>> = withContext(Dispatchers.IO) {
        val cacheKey = getCacheKey(credentials, "vod_cats")
        if (!forceRefresh && cacheVodCategories.containsKey(cacheKey)) {
            return@withContext Result.success(cacheVodCategories[cacheKey] ?: emptyList())
        }
        try {
            val service = ApiClient.getService(credentials.formattedBaseUrl)
            val response = service.getVodCategories(credentials.username, credentials.password)
            if (response.isSuccessful && response.body() != null) {
                val data = response.body()!!
                cacheVodCategories[cacheKey] = data
                return@withContext Result.success(data)
            } else {
                return@withContext cacheVodCategories[cacheKey]?.let { Result.success(it) } ?: Result.failure(HttpException(response))
            }
        } catch (e: Exception) {
            return@withContext cacheVodCategories[cacheKey]?.let { Result.success(it) } ?: Result.failure(e)
        }
    }

    /**
     * The same steps as the live category getter, using the series map and the "series_cats" key.
     */
    override suspend fun getSeriesCategories(credentials: XtreamCredentials, forceRefresh: Boolean): Result<List<CategoryItem>> = withContext(Dispatchers.IO) {
        val cacheKey = getCacheKey(credentials, "series_cats")
        if (!forceRefresh && cacheSeriesCategories.containsKey(cacheKey)) {
            return@withContext Result.success(cacheSeriesCategories[cacheKey] ?: emptyList())
        }
        try {
            val service = ApiClient.getService(credentials.formattedBaseUrl)
            val response = service.getSeriesCategories(credentials.username, credentials.password)
            if (response.isSuccessful && response.body() != null) {
                val data = response.body()!!
                cacheSeriesCategories[cacheKey] = data
                return@withContext Result.success(data)
            } else {
                return@withContext cacheSeriesCategories[cacheKey]?.let { Result.success(it) } ?: Result.failure(HttpException(response))
            }
        } catch (e: Exception) {
            return@withContext cacheSeriesCategories[cacheKey]?.let { Result.success(it) } ?: Result.failure(e)
        }
    }

    /**
     * Fetches live channels for one category or for all of them, maps each item to StreamContent
     * with a playable URL, and caches the mapped list. On failure it falls back to the stored list
     * like the category getters.
     */
    override suspend fun getLiveStreams(credentials: XtreamCredentials, categoryId: String?, forceRefresh: Boolean): Result<List<StreamContent>> = withContext(Dispatchers.IO) {
        // A null category and the text "all" both give the key suffix "live_streams_all", so they
        // share one entry.
        val cacheKey = getCacheKey(credentials, "live_streams_${categoryId ?: "all"}")
        if (!forceRefresh && cacheLiveStreams.containsKey(cacheKey)) {
            return@withContext Result.success(cacheLiveStreams[cacheKey] ?: emptyList())
        }
        try {
            val service = ApiClient.getService(credentials.formattedBaseUrl)
            // "all" is sent as a null category so that the request is not narrowed to one
            // category; any other id is passed as given.
            val response = service.getLiveStreams(
                username = credentials.username,
                password = credentials.password,
                categoryId = if (categoryId == "all") null else categoryId
            )
            
            if (response.isSuccessful && response.body() != null) {
                // The id gets a "live_" prefix so it cannot clash with vod or series ids that have
                // the same number. A missing category becomes "1", and a name containing "FHD" in
                // any case is marked FHD, otherwise HD.
                val mapped = response.body()!!.map { item ->
                    StreamContent(
                        id = "live_${item.streamId}",
                        numericId = item.streamId,
                        title = item.name,
                        coverImage = item.streamIcon,
                        backgroundImage = item.streamIcon,
                        contentType = ContentType.LIVE,
                        categoryId = item.categoryId ?: "1",
                        categoryName = "Live TV",
                        streamUrl = credentials.buildLiveStreamUrl(item.streamId),
                        quality = if (item.name.contains("FHD", ignoreCase = true)) "FHD" else "HD"
                    )
                }
                // The stored list already holds the stream URLs built from the credentials used
                // for this fetch.
                cacheLiveStreams[cacheKey] = mapped
                return@withContext Result.success(mapped)
            } else {
                return@withContext cacheLiveStreams[cacheKey]?.let { Result.success(it) } ?: Result.failure(HttpException(response))
            }
        } catch (e: Exception) {
            return@withContext cacheLiveStreams[cacheKey]?.let { Result.success(it) } ?: Result.failure(e)
        }
    }

    /**
     * The same flow as the live stream getter, using the vod map, a "vod_" id prefix and the
     * reported container extension in each URL.
     */
    override suspend fun getVodStreams(credentials: XtreamCredentials, categoryId: String?, forceRefresh: Boolean): Result<List<StreamContent>> = withContext(Dispatchers.IO) {
        val cacheKey = getCacheKey(credentials, "vod_streams_${categoryId ?: "all"}")
        if (!forceRefresh && cacheVodStreams.containsKey(cacheKey)) {
            return@withContext Result.success(cacheVodStreams[cacheKey] ?: emptyList())
        }
        try {
            val service = ApiClient.getService(credentials.formattedBaseUrl)
            val response = service.getVodStreams(
                username = credentials.username,
                password = credentials.password,
                categoryId = if (categoryId == "all") null else categoryId
            )
            
            if (response.isSuccessful && response.body() != null) {
                val mapped = response.body()!!.map { item ->
                    val safeExt = item.containerExtension ?: "mp4"
                    // The rating uses the server's rating first. If that is missing, the
                    // five-based rating is doubled onto a ten-point scale (4 becomes 8). If both
                    // are missing, a fixed value is used. A name containing "4K" marks the item
                    // 4K, otherwise 1080p.
                    StreamContent(
                        id = "vod_${item.streamId}",
                        numericId = item.streamId,
                        title = item.name,
                        coverImage = item.streamIcon,
                        backgroundImage = item.streamIcon,
                        contentType = ContentType.VOD,
                        categoryId = item.categoryId ?: "1",
                        categoryName = "Movies",
                        rating = item.rating ?: item.rating5Based?.times(2)?.toString() ?: "7.8",
                        streamUrl = credentials.buildVodStreamUrl(item.streamId, safeExt),
                        containerExtension = safeExt,
                        quality = if (item.name.contains("4K", ignoreCase = true)) "4K" else "1080p"
                    )
                }
                cacheVodStreams[cacheKey] = mapped
                return@withContext Result.success(mapped)
            } else {
                return@withContext cacheVodStreams[cacheKey]?.let { Result.success(it) } ?: Result.failure(HttpException(response))
            }
        } catch (e: Exception) {
            return@withContext cacheVodStreams[cacheKey]?.let { Result.success(it) } ?: Result.failure(e)
        }
    }

    /**
     * The same flow as the live stream getter, using the series map and a "series_" id prefix, and
     * carrying extra text fields such as plot, genre and cast.
     */
    override suspend fun getSeries(credentials: XtreamCredentials, categoryId: String?, forceRefresh: Boolean): Result<List<StreamContent>> = withContext(Dispatchers.IO) {
        val cacheKey = getCacheKey(credentials, "series_${categoryId ?: "all"}")
        if (!forceRefresh && cacheSeries.containsKey(cacheKey)) {
            return@withContext Result.success(cacheSeries[cacheKey] ?: emptyList())
        }
        try {
            val service = ApiClient.getService(credentials.formattedBaseUrl)
            val response = service.getSeries(
                username = credentials.username,
                password = credentials.password,
                categoryId = if (categoryId == "all") null else categoryId
            )
            
            if (response.isSuccessful && response.body() != null) {
                // The background image is the first backdrop path when the list has one, otherwise
                // the cover. The year is the first four characters of the release date, with a
                // fixed fallback.
                val mapped = response.body()!!.map { item ->
                    StreamContent(
                        id = "series_${item.seriesId}",
                        numericId = item.seriesId,
                        title = item.name,
                        coverImage = item.cover,
                        backgroundImage = item.backdropPath?.firstOrNull() ?: item.cover,
                        contentType = ContentType.SERIES,
                        categoryId = item.categoryId ?: "1",
                        categoryName = "Series",
                        rating = item.rating ?: "8.2",
                        year = item.releaseDate?.take(4) ?: "2024",
                        plot = item.plot,
                        genre = item.genre,
                        director = item.director,
                        cast = item.cast,
                        streamUrl = credentials.buildSeriesStreamUrl(item.seriesId.toString()),
                        quality = "4K UHD"
                    )
                }
                // The series URL is built from the series id as text.
                cacheSeries[cacheKey] = mapped
                return@withContext Result.success(mapped)
            } else {
                return@withContext cacheSeries[cacheKey]?.let { Result.success(it) } ?: Result.failure(HttpException(response))
            }
        } catch (e: Exception) {
            return@withContext cacheSeries[cacheKey]?.let { Result.success(it) } ?: Result.failure(e)
        }
    }

    /**
     * Builds the image address without a network call: trailing slashes are trimmed from the base
     * URL before "/matches.jpg" is appended, so "base/" and "base" both give "base/matches.jpg".
     */
    override suspend fun getMatchScheduleImageUrl(credentials: XtreamCredentials): Result<String> = withContext(Dispatchers.IO) {
        try {
            val baseUrl = credentials.formattedBaseUrl.trimEnd('/')
            val dynamicUrl = "$baseUrl/matches.jpg"
            Result.success(dynamicUrl)
        } catch (e: Exception) {
            // The fallback is a success with a fixed image address, so callers never receive a
            // failure from this method.
            Result.success("https://images.unsplash.com/photo-1508098682722-e99c43a406b2?w=1200&q=80")
        }
    }

    /**
     * Not cached and not tied to any credentials. Every call fetches the config again from one
     * fixed address through the config service.
     */
    override suspend fun getRemoteConfig(): Result<RemoteConfig> = withContext(Dispatchers.IO) {
        try {
            val service = ApiClient.getConfigService()
            // A non-2xx status or a null body gives a generic failure message; thrown errors are
            // returned unchanged below.
            val response = service.getRemoteConfig("https://remote-config.example/config.json")
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!)
            } else {
                Result.failure(Exception("Failed to fetch remote config"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
