/*
 * Holds the app's UI state as StateFlows and drives login, catalogue loading, category filtering,
 * global search, favorites, settings and playback. Login authenticates through the repository,
 * saves credentials and settings through PreferencesManager, then starts loadAllDataSuspend. That
 * method fetches categories, streams, the schedule image URL and remote config concurrently, then
 * derives the home rows and the featured item. Loaded catalogue data is also copied into
 * companion-object fields, so a later instance for a logged-in user can reuse it in init instead
 * of fetching again. Category grids and search results are recomputed on Dispatchers.Default by
 * jobs that cancel the previous one, and playback hands a built URL to an external player app
 * through an intent.
 */
package com.example.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.PreferencesManager
import com.example.data.model.AccentColorChoice
import com.example.data.model.AppLanguage
import com.example.data.model.AppSettings
import com.example.data.model.CategoryItem
import com.example.data.model.ContentRowData
import com.example.data.model.ContentType
import com.example.data.model.RemoteConfig
import com.example.data.model.StreamContent
import com.example.data.model.ThemeMode
import com.example.data.model.XtreamCredentials
import com.example.data.repository.XtreamRepository
import com.example.data.repository.XtreamRepositoryImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Kotlin runs property initializers and the init block in textual order, so the init block near
 * the end must stay below every property it reads. The application is needed for
 * PreferencesManager and for looking up DownloadManager.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Source of every initial persisted value read below: login flag, settings, credentials,
     * favorites and schedule image URL.
     */
    private val preferencesManager = PreferencesManager(application)
    /**
     * Each instance creates its own repository. Its cache is cleared on logout, on a credentials
     * change and on refreshData, so no later fetch reuses results from an older session.
     */
    internal val repository: XtreamRepository = XtreamRepositoryImpl()

    // Navigation State
    private val _currentTab = MutableStateFlow(NavigationTab.HOME)
    /**
     * Besides the visible tab, this value decides which content type selectCategory filters and
     * which grid loadAllDataSuspend refreshes after a load.
     */
    val currentTab: StateFlow<NavigationTab> = _currentTab.asStateFlow()

    // Authentication & Credentials State
    private val _isLoggedIn = MutableStateFlow(preferencesManager.isLoggedIn)
    /**
     * Starts from the persisted flag. The init block loads the catalogue only when this is true,
     * so a logged-out start fetches nothing until login succeeds.
     */
    val isLoggedIn: StateFlow<Boolean> = _isLoggedIn.asStateFlow()

    // Selected item to display on full details page
    private val _selectedDetailsItem = MutableStateFlow<StreamContent?>(null)
    /**
     * Null means no details page is shown. It is cleared by selectTab, closeDetails and logout.
     * The background episode fetch writes to it only if it still holds the same series.
     */
    val selectedDetailsItem: StateFlow<StreamContent?> = _selectedDetailsItem.asStateFlow()

    /**
     * Every settings update copies this value, publishes the copy and saves it, so the flow and
     * the stored settings stay equal.
     */
    private val _settings = MutableStateFlow(preferencesManager.getSettings())
    val settings: StateFlow<AppSettings> = _settings.asStateFlow()

    /**
     * Read at call time by playback, episode lookup and loading, so a change here takes effect on
     * the next request without rebuilding anything.
     */
    private val _credentials = MutableStateFlow(preferencesManager.getCredentials())
    val credentials: StateFlow<XtreamCredentials> = _credentials.asStateFlow()

    private val _showServerDialog = MutableStateFlow(false)
    val showServerDialog: StateFlow<Boolean> = _showServerDialog.asStateFlow()

    // General Loading and Errors
    private val _isLoading = MutableStateFlow(false)
    /**
     * Also acts as the guard in loadAllData: while it is true, loadAllData does not start a second
     * load.
     */
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    /**
     * Login failures set both this and loginError. Catalogue load failures set only this one.
     */
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    private val _loginError = MutableStateFlow<String?>(null)
    val loginError: StateFlow<String?> = _loginError.asStateFlow()

    private val _userInfo = MutableStateFlow<com.example.data.model.XtreamUserInfo?>(null)
    val userInfo: StateFlow<com.example.data.model.XtreamUserInfo?> = _userInfo.asStateFlow()

    /**
     * An empty string means no progress text. The login flow sets it while connecting and clears
     * it on every exit path.
     */
    private val _loadingMessage = MutableStateFlow("")
    val loadingMessage: StateFlow<String> = _loadingMessage.asStateFlow()

    // Cache of fetched series episodes registry mapping seriesId -> seasonNumber -> episode list (IDs)
    private val seriesEpisodesCache = java.util.concurrent.ConcurrentHashMap<Int, MutableMap<Int, List<String>>>()

    fun clearLoginError() {
        _loginError.value = null
    }

    /**
     * Content tabs reset the shared selected category to the first category of their own type and
     * refilter with that tab's own search query. If that tab has no categories, the category is
     * null and the filter shows every stream of the type. Any other tab only switches.
     */
    fun selectTab(tab: NavigationTab) {
        _selectedDetailsItem.value = null // Clear details page when switching tabs
        _currentTab.value = tab

        // Load category content automatically for the newly selected tab
        when (tab) {
            NavigationTab.LIVE_TV -> {
                val cat = _liveCategories.value.firstOrNull()
                _selectedCategory.value = cat
                filterCategoryStreams(ContentType.LIVE, cat?.categoryId, _liveSearchQuery.value)
            }
            NavigationTab.MOVIES -> {
                val cat = _vodCategories.value.firstOrNull()
                _selectedCategory.value = cat
                filterCategoryStreams(ContentType.VOD, cat?.categoryId, _vodSearchQuery.value)
            }
            NavigationTab.SERIES -> {
                val cat = _seriesCategories.value.firstOrNull()
                _selectedCategory.value = cat
                filterCategoryStreams(ContentType.SERIES, cat?.categoryId, _seriesSearchQuery.value)
            }
            else -> {}
        }
    }

    /**
     * Series always open the details page. Live and VOD items play at once, but only when a
     * context is given. Without a context they fall back to the details page as well.
     */
    fun openDetails(item: StreamContent, context: android.content.Context? = null) {
        if (item.contentType == ContentType.SERIES || context == null) {
            _selectedDetailsItem.value = item
            // Background check to acquire total episodes and season episode details
            if (item.contentType == ContentType.SERIES) {
                fetchSeriesEpisodesCount(item)
            }
        } else {
            // For Live or VOD, play instantly via 53 Player
            playStreamDirectly(context, item)
        }
    }

    /**
     * Requests get_series_info on IO and reads the "episodes" object, whose keys are season
     * numbers holding arrays of episodes. Example:
     * {"1":[{"id":"101"},{"id":"102"}],"2":[{"id":""}]} caches {1:["101","102"], 2:[]} and gives a
     * total of 3. Any failure is swallowed, and the cache then has no entry for the series.
     */
    private fun fetchSeriesEpisodesCount(seriesItem: StreamContent) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val creds = _credentials.value
                // The service is built from the current credentials' formattedBaseUrl, so it
                // follows a server change made before the fetch starts.
                val service = com.example.data.remote.ApiClient.getService(creds.formattedBaseUrl)
                val response = service.getSeriesInfoRaw(creds.username, creds.password, "get_series_info", seriesItem.numericId)
                if (response.isSuccessful) {
                    // A null body becomes an empty string and is skipped, which leaves the cache
                    // untouched.
                    val body = response.body()?.string() ?: ""
                    if (body.isNotBlank()) {
                        val json = org.json.JSONObject(body)
                        val episodesObj = json.optJSONObject("episodes")
                        var total = 0
                        val seasonsMap = mutableMapOf<Int, List<String>>()
                        
                        if (episodesObj != null) {
                            val seasonKeys = episodesObj.keys()
                            while (seasonKeys.hasNext()) {
                                val sKey = seasonKeys.next()
                                // A key that is not a number is filed under season 1, and a later
                                // key that maps to the same number replaces the earlier list.
                                val sNum = sKey.toIntOrNull() ?: 1
                                val arr = episodesObj.optJSONArray(sKey)
                                if (arr != null) {
                                    val idList = mutableListOf<String>()
                                    for (i in 0 until arr.length()) {
                                        val epObj = arr.getJSONObject(i)
                                        val epId = epObj.optString("id", "")
                                        if (epId.isNotBlank()) {
                                            idList.add(epId)
                                        }
                                    }
                                    seasonsMap[sNum] = idList
                                    // The total counts every array entry, including those whose id
                                    // was blank and left out of idList. The shown count can
                                    // therefore exceed the number of cached ids.
                                    total += arr.length()
                                }
                            }
                        }
                        
                        // This replaces any earlier entry for the series. When "episodes" is
                        // missing, it stores an empty map.
                        seriesEpisodesCache[seriesItem.numericId] = seasonsMap
                        
                        // Update selected details item with the actual count of episodes
                        if (total > 0 && _selectedDetailsItem.value?.numericId == seriesItem.numericId) {
                            _selectedDetailsItem.value = _selectedDetailsItem.value?.copy(totalEpisodes = total)
                        }
                    }
                }
            } catch (e: Exception) {
                // Ignore failures; episode playback falls back to generated episode ids
            }
        }
    }

    /**
     * A non-blank streamUrl is used as given. Otherwise the URL is built from the credentials by
     * content type, with the container extension defaulting to "mp4" for VOD and series. Example:
     * a VOD item with a blank URL and extension "" gets buildVodStreamUrl(id, "mp4").
     */
    fun playStreamDirectly(context: android.content.Context, stream: StreamContent) {
        val creds = _credentials.value
        
        // Build a stream URL when the item has none of its own
        val urlToPlay = if (stream.streamUrl.isNotBlank()) {
            stream.streamUrl
        } else {
            when (stream.contentType) {
                ContentType.LIVE -> creds.buildLiveStreamUrl(stream.numericId)
                ContentType.VOD -> creds.buildVodStreamUrl(stream.numericId, stream.containerExtension.ifBlank { "mp4" })
                ContentType.SERIES -> creds.buildSeriesStreamUrl(stream.numericId.toString(), stream.containerExtension.ifBlank { "mp4" })
            }
        }

        // setPackage below restricts the view intent to this one app, so no chooser or other
        // player opens.
        val targetPackageName = "com.aistudio.player53.xqyza"
        
        // 1. Start the external "53 Player" directly
        try {
            val parsedUri = android.net.Uri.parse(urlToPlay.trim())
            val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, parsedUri).apply {
                setPackage(targetPackageName)
                setDataAndType(parsedUri, "video/*")
                // NEW_TASK is required by Android when startActivity is called from a non-Activity
                // context, such as the application context.
                addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_ACTIVITY_NO_ANIMATION)
            }
            // When the package is missing, startActivity throws, and the catch shows a toast and
            // then opens the store listing for the same package id.
            context.startActivity(intent)
        } catch (e: Exception) {
            // 2. Fallback: if 53 Player is not installed or is inaccessible, notify the user
            android.widget.Toast.makeText(context, "يجب تثبيت مشغل 53 Player الخارجي لتشغيل القناة", android.widget.Toast.LENGTH_LONG).show()
            
            // Open the Play Store page of the player
            try {
                val marketIntent = android.content.Intent(
                    android.content.Intent.ACTION_VIEW, 
                    android.net.Uri.parse("market://details?id=$targetPackageName")
                ).apply {
                    addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // Errors here, for example on a device with no store app, are ignored, so the user
                // only sees the toast.
                context.startActivity(marketIntent)
            } catch (ex: Exception) {
                // silently suppress
            }
        }
    }

    /**
     * episodeNum is 1-based. It indexes the season's cached id list at episodeNum - 1. If that
     * season is not cached, it indexes the first season in the cached map instead. The cache
     * exists only after fetchSeriesEpisodesCount has finished for this series.
     */
    fun playEpisodeDirectly(context: android.content.Context, seriesItem: StreamContent, seasonNum: Int, episodeNum: Int) {
        val creds = _credentials.value
        val seriesId = seriesItem.numericId
        val ext = seriesItem.containerExtension.ifBlank { "mp4" }

        // Look up the episode id from cached episodes mapping, trying the given season first
        val seriesCache = seriesEpisodesCache[seriesId]
        val cachedEpId = seriesCache?.get(seasonNum)?.getOrNull(episodeNum - 1)
            ?: seriesCache?.values?.firstOrNull()?.getOrNull(episodeNum - 1)

        // Fallback video ID
        val targetVideoId = cachedEpId ?: "${seasonNum}${episodeNum}"

        // Build full series episode streaming endpoint URL
        val episodeStreamUrl = creds.getEpisodeStreamUrl(
            creds.formattedBaseUrl, 
            creds.username, 
            creds.password, 
            targetVideoId, 
            ext
        )

        // Create custom stream object for the player
        val episodeItem = seriesItem.copy(
            title = "${seriesItem.title} - الحلقة $episodeNum",
            streamUrl = episodeStreamUrl
        )

        playStreamDirectly(context, episodeItem)
    }

    fun closeDetails() {
        _selectedDetailsItem.value = null
    }

    // Favorites tracking
    private val _favorites = MutableStateFlow(preferencesManager.getFavorites())
    /**
     * A set of item ids. toggleFavorite writes through the preferences and then re-reads the
     * stored set, so this flow always mirrors what was saved.
     */
    val favorites: StateFlow<Set<String>> = _favorites.asStateFlow()

    // Dynamic Match Schedule image banner url
    private val _matchScheduleImageUrl = MutableStateFlow(preferencesManager.getMatchScheduleImageUrl())
    /**
     * Starts from the saved URL. A successful load overwrites it with the repository value and
     * then with the remote config value, and each overwrite is saved.
     */
    val matchScheduleImageUrl: StateFlow<String> = _matchScheduleImageUrl.asStateFlow()

    // Global Remote Configuration state
    private val _remoteConfig = MutableStateFlow<RemoteConfig?>(null)
    /**
     * Stays null until a catalogue load gets a successful config result. It is not cleared on
     * logout.
     */
    val remoteConfig: StateFlow<RemoteConfig?> = _remoteConfig.asStateFlow()

    fun toggleFavorite(item: StreamContent) {
        preferencesManager.toggleFavorite(item.id)
        _favorites.value = preferencesManager.getFavorites()
    }

    /** Hands the stream's URL to Android's DownloadManager, titled with the item's title. */
    fun addToDownloads(stream: StreamContent) {
        val request = android.app.DownloadManager.Request(android.net.Uri.parse(stream.streamUrl))
            .setTitle(stream.title)
            .setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        val downloadManager = getApplication<Application>().getSystemService(android.app.DownloadManager::class.java)
        // getSystemService may return null, and in that case the request is dropped without an
        // error.
        downloadManager?.enqueue(request)
    }

    /**
     * Reads the current snapshot only. UI that must update when favorites change should collect
     * the favorites flow instead.
     */
    fun isItemFavorite(id: String): Boolean {
        return _favorites.value.contains(id)
    }

    // Actions
    fun updateLanguage(language: AppLanguage) {
        // The same copy, publish, save order is used by the three update methods below. Only the
        // one field changes, and the rest of the settings are kept.
        val updated = _settings.value.copy(language = language)
        _settings.value = updated
        preferencesManager.saveSettings(updated)
    }

    fun updateThemeMode(themeMode: ThemeMode) {
        val updated = _settings.value.copy(themeMode = themeMode)
        _settings.value = updated
        preferencesManager.saveSettings(updated)
    }

    fun updateAccentColor(accentColor: AccentColorChoice) {
        val updated = _settings.value.copy(accentColor = accentColor)
        _settings.value = updated
        preferencesManager.saveSettings(updated)
    }

    fun toggleRocketMode(enabled: Boolean) {
        val updated = _settings.value.copy(isRocketMode = enabled)
        _settings.value = updated
        preferencesManager.saveSettings(updated)
    }

    /**
     * Runs on viewModelScope and ends in one of three ways: a failed Result, an inactive account,
     * or success. Each failure clears the loading state, sets loginError and errorMessage, forces
     * isLoggedIn to false and calls onError with the message. Success saves the data, switches to
     * HOME, calls onSuccess and starts the catalogue load.
     */
    fun loginWithCredentials(
        creds: XtreamCredentials,
        onSuccess: (() -> Unit)? = null,
        onError: ((String) -> Unit)? = null
    ) {
        viewModelScope.launch {
            _isLoading.value = true
            _loginError.value = null
            _errorMessage.value = null

            // The language is read once, so every message from this attempt uses the language set
            // when it started.
            val isAr = _settings.value.language == AppLanguage.ARABIC

            // Show progress message during connection
            _loadingMessage.value = if (isAr) "جارِ الاتصال بخدمات NOVA PLAY وجلب القنوات..." else "Connecting to NOVA PLAY services and fetching channels..."

            try {
                // Authenticate remotely using Xtream API
                val authResult = repository.authenticate(creds)

                val ex = authResult.exceptionOrNull()
                if (ex != null) {
                    _isLoading.value = false
                    _loadingMessage.value = ""

                    // Catch network specific errors
                    val isConnectionFailed = ex is java.net.UnknownHostException || ex is java.net.SocketTimeoutException ||
                            ex is java.net.ConnectException
                    
                    // Unknown host, timeout and refused-connection errors get the fixed
                    // connectivity message. Any other failure shows the exception's message when
                    // it is not blank, and a generic message otherwise.
                    val errorMsg = if (isConnectionFailed) {
                        if (isAr) "تعذر الاتصال بالسيرفر. تحقق من اتصال الإنترنت"
                        else "Unable to connect to server. Check internet connection"
                    } else {
                        // A refused login carries the repository's message for its reason
                        ex.message?.takeIf { it.isNotBlank() } ?: if (isAr) "فشل الاتصال بالسيرفر"
                        else "Server connection failed"
                    }

                    _loginError.value = errorMsg
                    _errorMessage.value = errorMsg
                    _isLoggedIn.value = false
                    onError?.invoke(errorMsg)
                    return@launch
                }

                // Safe here because the failure case has already returned.
                val userInfo = authResult.getOrThrow().userInfo
                // Subscription is valid when auth flag is 1 or status is Active
                val isActive = userInfo?.auth == 1 || userInfo?.status?.equals("Active", ignoreCase = true) == true

                // Example: auth 0 with status "active" counts as active, because the status match
                // ignores case. If both fields are null, or userInfo itself is null, the account
                // counts as inactive.
                if (!isActive) {
                    _isLoading.value = false
                    _loadingMessage.value = ""

                    val status = userInfo?.status
                    // Known statuses are matched first. Otherwise the server's message is used if
                    // present, and the generic invalid-code text as a last resort.
                    val errorMsg = when {
                        status?.equals("Expired", ignoreCase = true) == true -> if (isAr) "انتهى اشتراكك" else "Subscription Expired"
                        status?.equals("Banned", ignoreCase = true) == true -> if (isAr) "الحساب محظور" else "Account Banned"
                        status?.equals("Disabled", ignoreCase = true) == true -> if (isAr) "الحساب معطل" else "Account Disabled"
                        else -> userInfo?.message?.takeIf { it.isNotBlank() } ?: if (isAr) "الكود غير صالح أو منتهي الصلاحية" else "Invalid or expired code"
                    }

                    _loginError.value = errorMsg
                    _errorMessage.value = errorMsg
                    _isLoggedIn.value = false
                    onError?.invoke(errorMsg)
                    return@launch
                }

                // Login successful!
                _userInfo.value = userInfo

                // Save credentials to preferences
                _credentials.value = creds
                // Credentials are published and saved before the settings update and the catalogue
                // load, because loadAllData reads _credentials.value.
                preferencesManager.saveCredentials(creds)

                // Update saved settings with account expiry and connection details
                if (userInfo != null) {
                    val settings = _settings.value
                    // Missing values fall back to "1". Example: activeCons "2" with maxConnections
                    // null gives "2 / 1". A null expDate keeps the previously stored date.
                    val updatedSettings = settings.copy(
                        expDate = userInfo.expDate ?: settings.expDate,
                        activeConnections = "${userInfo.activeCons ?: "1"} / ${userInfo.maxConnections ?: "1"}",
                        status = userInfo.status ?: "Active"
                    )
                    _settings.value = updatedSettings
                    preferencesManager.saveSettings(updatedSettings)
                }

                _loadingMessage.value = if (isAr) "تم الاتصال بنجاح! مرحباً بك في NOVA PLAY..." else "Connected successfully! Welcome to NOVA PLAY..."
                // Keeps the success message visible for 450 ms before the login screen is
                // replaced.
                delay(450)

                // isLoggedIn becomes true before loading is switched off.
                _isLoggedIn.value = true
                _loginError.value = null
                _isLoading.value = false
                _loadingMessage.value = ""

                // Return to the home tab
                selectTab(NavigationTab.HOME)

                // onSuccess runs before any catalogue data has arrived.
                onSuccess?.invoke()
                // Stored in loadJob so updateCredentials can cancel it. This path does not set
                // isLoading. Because isLoggedIn is already true, loadAllDataSuspend authenticates
                // once more before fetching.
                loadJob = viewModelScope.launch {
                    loadAllDataSuspend(creds)
                }

            } catch (e: Exception) {
                // Reached when authenticate or a later step throws instead of returning a failed
                // Result. It ends the attempt in the same logged-out state as the other failures.
                _isLoading.value = false
                _loadingMessage.value = ""
                val errorMsg = if (isAr) "حدث خطأ غير متوقع" else "Unexpected error occurred"
                _loginError.value = errorMsg
                _errorMessage.value = errorMsg
                _isLoggedIn.value = false
                onError?.invoke(errorMsg)
            }
        }
    }

    /**
     * Logs out when the stored credentials fail their own isValid check, for example after they
     * were cleared elsewhere.
     */
    fun checkActiveSessionGuard() {
        viewModelScope.launch {
            val creds = _credentials.value
            if (!creds.isValid()) {
                logout()
            }
        }
    }

    /**
     * The preferences are cleared first, and then the credentials flow is reloaded from them. The
     * emptied companion lists make the next loadAllData skip its cached-data shortcut, which needs
     * both home rows and live streams.
     */
    fun logout() {
        viewModelScope.launch {
            repository.clearCache()
            preferencesManager.clearCredentials()
            _isLoggedIn.value = false
            _userInfo.value = null
            _loginError.value = null
            _credentials.value = preferencesManager.getCredentials()
            _selectedDetailsItem.value = null

            // Reset state class companion cache parameters for clean re-fetch
            cachedHomeRows = emptyList()
            cachedLiveStreams = emptyList()
            cachedVodStreams = emptyList()
            cachedSeries = emptyList()
        }
    }

    fun openServerDialog() {
        _showServerDialog.value = true
    }

    fun closeServerDialog() {
        _showServerDialog.value = false
    }

    fun updateCredentials(newCredentials: XtreamCredentials) {
        // The repository cache is cleared first so the reload cannot reuse results fetched with
        // the old credentials. A load still running with the old credentials is cancelled, so the
        // guard in loadAllData lets the reload start.
        repository.clearCache()
        _credentials.value = newCredentials
        preferencesManager.saveCredentials(newCredentials)
        _showServerDialog.value = false

        // Invalidate cached home data so the main page re-loads with new credentials
        cachedHomeRows = emptyList()
        cachedLiveStreams = emptyList()
        cachedVodStreams = emptyList()
        cachedSeries = emptyList()

        // Reload all streams
        loadJob?.cancel()
        _isLoading.value = false
        // The new load reads _credentials.value, which already holds newCredentials at this point.
        loadAllData()
    }

    // Categories and streams data maps
    private val _liveCategories = MutableStateFlow<List<CategoryItem>>(cachedLiveCategories)
    /**
     * The category and stream flows start from the companion caches, so a new instance shows the
     * last loaded catalogue right away.
     */
    val liveCategories: StateFlow<List<CategoryItem>> = _liveCategories.asStateFlow()

    private val _vodCategories = MutableStateFlow<List<CategoryItem>>(cachedVodCategories)
    val vodCategories: StateFlow<List<CategoryItem>> = _vodCategories.asStateFlow()

    private val _seriesCategories = MutableStateFlow<List<CategoryItem>>(cachedSeriesCategories)
    val seriesCategories: StateFlow<List<CategoryItem>> = _seriesCategories.asStateFlow()

    // General full stream listings
    private val _allLiveStreams = MutableStateFlow<List<StreamContent>>(cachedLiveStreams)
    /**
     * These full lists are private. They are the only input to filterCategoryStreams and
     * updateSearchResults, which copy results into the public flows.
     */
    private val _allVodStreams = MutableStateFlow<List<StreamContent>>(cachedVodStreams)
    private val _allSeries = MutableStateFlow<List<StreamContent>>(cachedSeries)

    // Home tab rows
    private val _homeRows = MutableStateFlow<List<ContentRowData>>(cachedHomeRows)
    val homeRows: StateFlow<List<ContentRowData>> = _homeRows.asStateFlow()

    private val _featuredHero = MutableStateFlow<StreamContent?>(cachedFeaturedHero)
    /**
     * Set by loads to the first VOD item, or to the first live item when there is no VOD. It is
     * null while both lists are empty.
     */
    val featuredHero: StateFlow<StreamContent?> = _featuredHero.asStateFlow()

    // Tab / Category state
    private val _selectedCategory = MutableStateFlow<CategoryItem?>(null)
    /**
     * A single selection shared by all content tabs. Switching tabs or finishing a load resets it
     * to the first category of the current tab's type.
     */
    val selectedCategory: StateFlow<CategoryItem?> = _selectedCategory.asStateFlow()

    private val _categoryStreams = MutableStateFlow<List<StreamContent>>(emptyList())
    /**
     * Empty until the first filter run. It is replaced as a whole by each completed filter job.
     */
    val categoryStreams: StateFlow<List<StreamContent>> = _categoryStreams.asStateFlow()

    // Search queries for categorical lists
    private val _liveSearchQuery = MutableStateFlow("")
    /**
     * Each tab keeps its own query, so returning to a tab reapplies the text the user last typed
     * there.
     */
    val liveSearchQuery: StateFlow<String> = _liveSearchQuery.asStateFlow()

    private val _vodSearchQuery = MutableStateFlow("")
    val vodSearchQuery: StateFlow<String> = _vodSearchQuery.asStateFlow()

    private val _seriesSearchQuery = MutableStateFlow("")
    val seriesSearchQuery: StateFlow<String> = _seriesSearchQuery.asStateFlow()

    // Global unified search
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _searchFilter = MutableStateFlow<ContentType?>(null)
    /**
     * A null filter means search covers all three content types.
     */
    val searchFilter: StateFlow<ContentType?> = _searchFilter.asStateFlow()

    private val _searchResults = MutableStateFlow<List<StreamContent>>(emptyList())
    val searchResults: StateFlow<List<StreamContent>> = _searchResults.asStateFlow()

    // Running filter and search jobs
    private var filterJob: kotlinx.coroutines.Job? = null
    /**
     * Starting a new filter or search cancels the previous job of the same kind. loadJob lets
     * updateCredentials cancel a running catalogue load.
     */
    private var searchJob: kotlinx.coroutines.Job? = null
    private var loadJob: kotlinx.coroutines.Job? = null

    // Landing operations
    fun selectCategory(category: CategoryItem) {
        _selectedCategory.value = category
        // The content type comes from the current tab rather than from the category. On a tab with
        // no content type it filters VOD with an empty query.
        val (cType, query) = when (_currentTab.value) {
            NavigationTab.LIVE_TV -> ContentType.LIVE to _liveSearchQuery.value
            NavigationTab.MOVIES -> ContentType.VOD to _vodSearchQuery.value
            NavigationTab.SERIES -> ContentType.SERIES to _seriesSearchQuery.value
            else -> ContentType.VOD to ""
        }
        filterCategoryStreams(cType, category.categoryId, query)
    }

    fun setLiveSearchQuery(query: String) {
        _liveSearchQuery.value = query
        // Keeps the currently selected category and narrows within it.
        filterCategoryStreams(ContentType.LIVE, _selectedCategory.value?.categoryId, query)
    }

    fun setVodSearchQuery(query: String) {
        _vodSearchQuery.value = query
        filterCategoryStreams(ContentType.VOD, _selectedCategory.value?.categoryId, query)
    }

    fun setSeriesSearchQuery(query: String) {
        _seriesSearchQuery.value = query
        filterCategoryStreams(ContentType.SERIES, _selectedCategory.value?.categoryId, query)
    }

    /**
     * A null, blank or "0" catId keeps every stream of the type. Otherwise only streams with that
     * exact categoryId are kept. A non-blank query then keeps items whose title, genre or cast
     * contains it, ignoring case. Example: catId "0" with query "act" matches a title "Action
     * Hits". The lists are read when the job runs, so it uses whatever has loaded so far.
     */
    private fun filterCategoryStreams(
        type: ContentType,
        catId: String?,
        query: String = ""
    ) {
        filterJob?.cancel()
        filterJob = viewModelScope.launch(Dispatchers.Default) {
            val rawList = when (type) {
                ContentType.LIVE -> _allLiveStreams.value
                ContentType.VOD -> _allVodStreams.value
                ContentType.SERIES -> _allSeries.value
            }
            
            // 1. Filter by Category ID
            val catFiltered = if (catId.isNullOrBlank() || catId == "0") {
                rawList
            } else {
                rawList.filter { it.categoryId == catId }
            }
            
            // 2. Filter by search query
            val finalFiltered = if (query.isBlank()) {
                catFiltered
            } else {
                catFiltered.filter {
                    it.title.contains(query, ignoreCase = true) ||
                    (it.genre?.contains(query, ignoreCase = true) == true) ||
                    (it.cast?.contains(query, ignoreCase = true) == true)
                }
            }
            _categoryStreams.value = finalFiltered
        }
    }

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
        updateSearchResults()
    }

    fun setSearchFilter(filter: ContentType?) {
        _searchFilter.value = filter
        updateSearchResults()
    }

    /**
     * The query is trimmed and lowercased before matching. Example: "  Drama " becomes "drama".
     * Candidates are gathered in the order live, VOD, series. An empty query shows the first 30
     * candidates. Otherwise matches on title, genre, cast or category name are kept, at most 100
     * of them.
     */
    private fun updateSearchResults() {
        searchJob?.cancel()
        searchJob = viewModelScope.launch(Dispatchers.Default) {
            val query = _searchQuery.value.trim().lowercase()
            val filter = _searchFilter.value

            // 1. Gather candidate streams lists
            val candidateList = mutableListOf<StreamContent>()
            if (filter == null || filter == ContentType.LIVE) candidateList.addAll(_allLiveStreams.value)
            if (filter == null || filter == ContentType.VOD) candidateList.addAll(_allVodStreams.value)
            if (filter == null || filter == ContentType.SERIES) candidateList.addAll(_allSeries.value)

            // 2. Filter candidates based on search query string
            val filtered = if (query.isEmpty()) {
                candidateList.take(30) // Show top 30 default items when empty
            } else {
                candidateList.filter {
                    it.title.lowercase().contains(query) ||
                    (it.genre?.lowercase()?.contains(query) == true) ||
                    (it.cast?.lowercase()?.contains(query) == true) ||
                    it.categoryName.lowercase().contains(query)
                }.take(100) // Limit matches to 100
            }

            _searchResults.value = filtered
        }
    }

    /**
     * This also clears the categories and the featured item, which logout and updateCredentials
     * leave in the companion. If a load is still running, the isLoading guard makes loadAllData
     * return right after the clearing.
     */
    fun refreshData() {
        repository.clearCache()
        cachedHomeRows = emptyList()
        cachedLiveStreams = emptyList()
        cachedVodStreams = emptyList()
        cachedSeries = emptyList()
        cachedLiveCategories = emptyList()
        cachedVodCategories = emptyList()
        cachedSeriesCategories = emptyList()
        cachedFeaturedHero = null
        loadAllData()
    }

    /**
     * Fetches one request after another on the main scope and never touches isLoading. A failed
     * Result becomes an empty list, and any exception drops the rest of the update.
     */
    private fun loadAllDataSilently() {
        viewModelScope.launch {
            try {
                val creds = _credentials.value
                val catLive = repository.getLiveCategories(creds)
                val catVod = repository.getVodCategories(creds)
                val catSeries = repository.getSeriesCategories(creds)
                cachedLiveCategories = catLive.getOrDefault(emptyList())
                cachedVodCategories = catVod.getOrDefault(emptyList())
                cachedSeriesCategories = catSeries.getOrDefault(emptyList())
                _liveCategories.value = cachedLiveCategories
                _vodCategories.value = cachedVodCategories
                _seriesCategories.value = cachedSeriesCategories

                val streamsLive = repository.getLiveStreams(creds)
                val streamsVod = repository.getVodStreams(creds)
                val streamsSeries = repository.getSeries(creds)
                cachedLiveStreams = streamsLive.getOrDefault(emptyList())
                cachedVodStreams = streamsVod.getOrDefault(emptyList())
                cachedSeries = streamsSeries.getOrDefault(emptyList())
                _allLiveStreams.value = cachedLiveStreams
                _allVodStreams.value = cachedVodStreams
                _allSeries.value = cachedSeries

                cachedFeaturedHero = cachedVodStreams.firstOrNull() ?: cachedLiveStreams.firstOrNull()
                _featuredHero.value = cachedFeaturedHero

                val newRows = mutableListOf<ContentRowData>()
                if (cachedLiveStreams.isNotEmpty()) {
                    // Live channels in category "2", or with "SPORT" in the title in any case,
                    // form the live row. If none match, the row uses all live channels.
                    val sportsChans = cachedLiveStreams.filter { it.categoryId == "2" || it.title.contains("SPORT", ignoreCase = true) }
                    newRows.add(ContentRowData("قنوات البث المباشر والرياضة", ContentType.LIVE, sportsChans.ifEmpty { cachedLiveStreams }))
                }
                if (cachedVodStreams.isNotEmpty()) {
                    newRows.add(ContentRowData("أحدث الأفلام", ContentType.VOD, cachedVodStreams))
                }
                if (cachedSeries.isNotEmpty()) {
                    newRows.add(ContentRowData("أحدث المسلسلات", ContentType.SERIES, cachedSeries))
                }
                cachedHomeRows = newRows
                _homeRows.value = cachedHomeRows
            } catch (_: Exception) {}
        }
    }

    /**
     * With a logged-in user, cached data is reused only when both home rows and live streams are
     * non-empty. Otherwise a fresh load starts. A logged-out start leaves every list at its
     * initial value.
     */
    init {
        // Load active previous account rows at startup if active with precached values
        if (_isLoggedIn.value) {
            if (cachedHomeRows.isNotEmpty() && cachedLiveStreams.isNotEmpty()) {
                _homeRows.value = cachedHomeRows
                _allLiveStreams.value = cachedLiveStreams
                _allVodStreams.value = cachedVodStreams
                _allSeries.value = cachedSeries
                _liveCategories.value = cachedLiveCategories
                _vodCategories.value = cachedVodCategories
                _seriesCategories.value = cachedSeriesCategories
                _featuredHero.value = cachedFeaturedHero
                _isLoading.value = false
            } else {
                loadAllData()
            }
        }
    }

    /**
     * Uses the same cached-data shortcut as init, then the isLoading guard, and only then launches
     * a load with the current credentials.
     */
    private fun loadAllData() {
        // If we successfully have the global data pre-loaded at program start, set immediately
        if (cachedHomeRows.isNotEmpty() && cachedLiveStreams.isNotEmpty()) {
            _homeRows.value = cachedHomeRows
            _allLiveStreams.value = cachedLiveStreams
            _allVodStreams.value = cachedVodStreams
            _allSeries.value = cachedSeries
            _liveCategories.value = cachedLiveCategories
            _vodCategories.value = cachedVodCategories
            _seriesCategories.value = cachedSeriesCategories
            _featuredHero.value = cachedFeaturedHero
            _isLoading.value = false
            return
        }

        if (_isLoading.value) return // Load Guard
        loadJob = viewModelScope.launch {
            _isLoading.value = true
            loadAllDataSuspend(_credentials.value)
            // If the job is cancelled, this line does not run and isLoading stays true, so a
            // caller that cancels must reset it itself, as updateCredentials does.
            _isLoading.value = false
        }
    }

    /**
     * When logged in, it first authenticates again and refreshes userInfo and the saved expiry,
     * connection and status fields, ignoring an auth failure. Each fetch returns a Result, and a
     * failed one becomes an empty list that also overwrites its companion cache. An exception
     * thrown inside coroutineScope cancels the sibling requests and ends in the catch below.
     */
    internal suspend fun loadAllDataSuspend(creds: XtreamCredentials) {
        try {
            // Re-auth account to refresh status/expiry display
            if (_isLoggedIn.value) {
                val authRes = repository.authenticate(creds)
                if (authRes.isSuccess) {
                    val userInfo = authRes.getOrThrow().userInfo
                    if (userInfo != null) {
                        _userInfo.value = userInfo
                        val settings = _settings.value
                        val updatedSettings = settings.copy(
                            expDate = userInfo.expDate ?: settings.expDate,
                            activeConnections = "${userInfo.activeCons ?: "1"} / ${userInfo.maxConnections ?: "1"}",
                            status = userInfo.status ?: "Active"
                        )
                        _settings.value = updatedSettings
                        preferencesManager.saveSettings(updatedSettings)
                    }
                }
            }

            // 1. Fetch categories, streams, schedule and config concurrently
            coroutineScope {
                // All eight requests start together on IO. coroutineScope does not return until
                // every child has finished, so no state changes while a request is still running.
                val liveCatDef = async(Dispatchers.IO) { repository.getLiveCategories(creds) }
                val vodCatDef = async(Dispatchers.IO) { repository.getVodCategories(creds) }
                val seriesCatDef = async(Dispatchers.IO) { repository.getSeriesCategories(creds) }
                val liveStrDef = async(Dispatchers.IO) { repository.getLiveStreams(creds) }
                val vodStrDef = async(Dispatchers.IO) { repository.getVodStreams(creds) }
                val seriesStrDef = async(Dispatchers.IO) { repository.getSeries(creds) }
                val scheduleUrlDef = async(Dispatchers.IO) { repository.getMatchScheduleImageUrl(creds) }
                val configDef = async(Dispatchers.IO) { repository.getRemoteConfig() }

                // Wait for every request before updating state
                val liveCatRes = liveCatDef.await()
                val vodCatRes = vodCatDef.await()
                val seriesCatRes = seriesCatDef.await()
                val liveStrRes = liveStrDef.await()
                val vodStrRes = vodStrDef.await()
                val seriesStrRes = seriesStrDef.await()
                val scheduleUrlResult = scheduleUrlDef.await()
                val remoteConfigResult = configDef.await()

                // Save categories
                _liveCategories.value = liveCatRes.getOrDefault(emptyList()).also { cachedLiveCategories = it }
                _vodCategories.value = vodCatRes.getOrDefault(emptyList()).also { cachedVodCategories = it }
                _seriesCategories.value = seriesCatRes.getOrDefault(emptyList()).also { cachedSeriesCategories = it }

                // Save global filterable stream lists in memory
                _allLiveStreams.value = liveStrRes.getOrDefault(emptyList()).also { cachedLiveStreams = it }
                _allVodStreams.value = vodStrRes.getOrDefault(emptyList()).also { cachedVodStreams = it }
                _allSeries.value = seriesStrRes.getOrDefault(emptyList()).also { cachedSeries = it }

                // Extract home rows for dynamic UI loading
                cachedFeaturedHero = _allVodStreams.value.firstOrNull() ?: _allLiveStreams.value.firstOrNull()
                _featuredHero.value = cachedFeaturedHero

                val newRows = mutableListOf<ContentRowData>()
                // Builds up to three rows, live, movies and series in that order, and skips any
                // type whose list is empty.
                if (_allLiveStreams.value.isNotEmpty()) {
                    // Filter sports or top sports channels
                    val liveSports = _allLiveStreams.value.filter {
                        it.categoryId == "2" || it.title.contains("SPORT", ignoreCase = true)
                    }
                    val displaySports = if (liveSports.isNotEmpty()) liveSports else _allLiveStreams.value
                    newRows.add(ContentRowData("قنوات البث المباشر والرياضة", ContentType.LIVE, displaySports))
                }
                if (_allVodStreams.value.isNotEmpty()) {
                    newRows.add(ContentRowData("أحدث الأفلام المضافة", ContentType.VOD, _allVodStreams.value))
                }
                if (_allSeries.value.isNotEmpty()) {
                    newRows.add(ContentRowData("أحدث المسلسلات", ContentType.SERIES, _allSeries.value))
                }
                cachedHomeRows = newRows
                _homeRows.value = cachedHomeRows

                // Initialise default local filtered streams grids
                if (_currentTab.value == NavigationTab.LIVE_TV) {
                    _selectedCategory.value = _liveCategories.value.firstOrNull()
                    filterCategoryStreams(ContentType.LIVE, _selectedCategory.value?.categoryId, _liveSearchQuery.value)
                } else if (_currentTab.value == NavigationTab.MOVIES) {
                    _selectedCategory.value = _vodCategories.value.firstOrNull()
                    filterCategoryStreams(ContentType.VOD, _selectedCategory.value?.categoryId, _vodSearchQuery.value)
                } else if (_currentTab.value == NavigationTab.SERIES) {
                    _selectedCategory.value = _seriesCategories.value.firstOrNull()
                    filterCategoryStreams(ContentType.SERIES, _selectedCategory.value?.categoryId, _seriesSearchQuery.value)
                }

                // Apply the fetched Match Schedule Image URL
                if (scheduleUrlResult.isSuccess) {
                    val dynamicUrl = scheduleUrlResult.getOrThrow()
                    if (dynamicUrl.isNotBlank()) {
                        _matchScheduleImageUrl.value = dynamicUrl
                        preferencesManager.saveMatchScheduleImageUrl(dynamicUrl)
                    }
                }

                // Apply the fetched RemoteConfig
                if (remoteConfigResult.isSuccess) {
                    val config = remoteConfigResult.getOrThrow()
                    _remoteConfig.value = config
                    // If the config contains an image url for schedules, update banner
                    config.matchScheduleImageUrl?.takeIf { it.isNotBlank() }?.let { dynamicUrl ->
                        _matchScheduleImageUrl.value = dynamicUrl
                        preferencesManager.saveMatchScheduleImageUrl(dynamicUrl)
                    }
                }

                // Refresh global search results with the new data
                updateSearchResults()
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            // Cancellation is rethrown so cancelling loadJob really stops the coroutine instead of
            // being reported as a load error.
            throw e
        } catch (e: Exception) {
            // Only errorMessage is set, with an Arabic prefix and the exception text. The caller
            // manages isLoading.
            _errorMessage.value = "فشل تحميل الكتالوج: ${e.localizedMessage}"
        }
    }

    fun updateMatchScheduleUrl(url: String) {
        if (url.isNotBlank()) {
            _matchScheduleImageUrl.value = url.trim()
            preferencesManager.saveMatchScheduleImageUrl(url.trim())
        }
    }

    /**
     * Companion fields are shared by every instance in the process and outlive the ViewModel.
     * Loads write them, and init and loadAllData read them for the cached-data shortcut.
     */
    companion object {
        private var cachedFeaturedHero: StreamContent? = null
        private var cachedHomeRows: List<ContentRowData> = emptyList()
        private var cachedLiveStreams: List<StreamContent> = emptyList()
        private var cachedVodStreams: List<StreamContent> = emptyList()
        private var cachedSeries: List<StreamContent> = emptyList()
        private var cachedLiveCategories: List<CategoryItem> = emptyList()
        private var cachedVodCategories: List<CategoryItem> = emptyList()
        private var cachedSeriesCategories: List<CategoryItem> = emptyList()
    }
}
