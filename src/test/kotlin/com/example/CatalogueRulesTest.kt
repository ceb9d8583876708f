/*
 * Checks the repository and view model against the server's catalogue: category filtering of live,
 * movie and series lists, caching of categories, refused accounts and a series' episode count. The
 * repository tests call XtreamRepositoryImpl inside runBlocking and read each Result with
 * getOrThrow or exceptionOrNull, while the last test polls MainViewModel state with waitFor.
 */
package com.example

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.AppTestSupport.waitFor
import com.example.data.model.ContentType
import com.example.data.repository.XtreamRepositoryImpl
import com.example.viewmodel.MainViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CatalogueRulesTest {
    private val repository = XtreamRepositoryImpl()
    /**
     * This is a getter, so each use asks AppTestSupport again. A plain val would be read when the
     * class is constructed, which is before setUp runs.
     */
    private val creds get() = AppTestSupport.credentials()

    @Before
    fun setUp() = AppTestSupport.resetApp()

    @Test
    fun aCategorysStreamsAreOnlyThatCategorys() = runBlocking {
        val news = repository.getLiveStreams(creds, categoryId = "1").getOrThrow()
        assertEquals(listOf(101, 102), news.map { it.numericId })
        val drama = repository.getVodStreams(creds, categoryId = "11").getOrThrow()
        assertEquals(listOf("${creds.formattedBaseUrl}movie/demo/1234/203.mp4", "${creds.formattedBaseUrl}movie/demo/1234/205.mkv"), drama.map { it.streamUrl })
        val kidsSeries = repository.getSeries(creds, categoryId = "21").getOrThrow()
        assertEquals(listOf("series_303"), kidsSeries.map { it.id })
    }

    @Test
    fun cacheAnswersWithoutTheServerAndForceRefreshAsksAgain() = runBlocking {
        val first = repository.getVodCategories(creds).getOrThrow()
        val asked = AppTestSupport.server.requestCount
        assertEquals(first, repository.getVodCategories(creds).getOrThrow())
        // An unchanged requestCount shows that the cached list answered the second call.
        // forceRefresh must then cost exactly one request and still give equal categories.
        assertEquals(asked, AppTestSupport.server.requestCount)
        assertEquals(first, repository.getVodCategories(creds, forceRefresh = true).getOrThrow())
        assertEquals(asked + 1, AppTestSupport.server.requestCount)
    }

    @Test
    fun refusedAccountsFailWithTheirReason() = runBlocking {
        // Each pair is a user and a code. Only the exception message of each failed Result is
        // kept, in order, so the list lines up with the expected messages.
        val reasons = listOf("demo" to "0000", "old" to "0000", "blocked" to "1111", "off" to "2222").map { (user, code) ->
            repository.authenticate(AppTestSupport.credentials(user, code)).exceptionOrNull()?.message
        }
        assertEquals(listOf("كود غير صالح", "الاشتراك منتهي الصلاحية", "الحساب محظور", "الحساب معطل"), reasons)
        val active = repository.authenticate(creds).getOrThrow().userInfo!!
        assertEquals(listOf("Active", "2027-06-30", 1), listOf(active.status, active.expDate, active.auth))
    }

    @Test
    fun aSeriesDetailsGiveItsEpisodeCount() {
        AppTestSupport.saveSession()
        val vm = MainViewModel(AppTestSupport.app)
        // The view model is built after a session is saved and no load method is called, so the
        // test polls homeRows until the catalogue has arrived.
        waitFor { vm.homeRows.value.isNotEmpty() }
        val series = vm.homeRows.value.first { it.contentType == ContentType.SERIES }.items.first { it.numericId == 301 }
        vm.openDetails(series)
        waitFor { vm.selectedDetailsItem.value?.totalEpisodes == 5 }
    }
}
