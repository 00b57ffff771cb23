/*
 * Exercises the app's repositories, paging source and ad cache, taking each from the running app's
 * Hilt singleton component so every test uses the app's own wiring. graph reads a provider field
 * of the generated component by reflection. io runs a suspend call blocking, with a 20-second
 * limit, so a stalled request fails the test instead of hanging it. The tests cover stored config
 * and server menu, two-page article paging, SMS login with token, profile and read history, a
 * rejected code, empty ads, and ad link encoding.
 */
package flipboard.cn.data

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.paging.PagingSource
import dagger.hilt.internal.GeneratedComponentManagerHolder
import flipboard.cn.data.local.SessionManager
import flipboard.cn.data.local.UserPreferences
import flipboard.cn.data.remote.ApiService
import flipboard.cn.data.remote.dto.SmsLoginData
import flipboard.cn.data.remote.dto.SmsLoginRequest
import flipboard.cn.data.remote.dto.ad.AdItem
import flipboard.cn.data.remote.paging.ArticlesPagingSource
import flipboard.cn.data.repository.AdRepositoryImpl
import flipboard.cn.data.repository.ConfigRepositoryImpl
import flipboard.cn.data.repository.FeedRepository
import flipboard.cn.data.repository.UserRepository
import flipboard.cn.testing.startProgram
import flipboard.cn.util.AdCacheManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The data layer as the app's Hilt graph builds it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val program = startProgram()
    @get:Rule val chain = program.first
    private val compose = program.second

    /** An object of the app's singleton graph, by the name of its provider field. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> graph(provider: String): T {
        // The cast throws ClassCastException if the application does not implement
        // GeneratedComponentManagerHolder.
        val c = (compose.activity.application as GeneratedComponentManagerHolder).generatedComponent()
        // The name must match the generated field exactly, or getDeclaredField throws
        // NoSuchFieldException. isAccessible lets the field be read even when it is not public.
        val f = c.javaClass.getDeclaredField(provider).apply { isAccessible = true }
        // The provider hands out the instance as the app's graph supplies it. The unchecked cast
        // to T is only checked where the caller uses the result.
        return (f.get(c) as dagger.internal.Provider<*>).get() as T
    }

    private fun <T> io(block: suspend () -> T): T = runBlocking { withTimeout(20_000) { block() } }

    /**
     * A getter, not a stored value, so every access goes through graph again.
     */
    private val users get() = graph<UserRepository>("bindUserRepositoryProvider")

    /**
     * Asks for a code for a fixed number and then logs in with the given code. A failed send is
     * thrown, but the login Result is returned as is, so a caller can inspect its failure.
     */
    private fun smsLogin(code: String) = io {
        users.sendSmsCode("13800000002").getOrThrow()
        users.loginWithSmsCode("0", SmsLoginRequest(SmsLoginData("13800000002", code)))
    }

    @Test
    fun configIsStoredAndHomeTabsAndMenuComeFromServer() {
        // Waits for a home tab whose label comes from the server before reading the stored config.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("科技")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("城市").assertExists()
        val config = graph<ConfigRepositoryImpl>("configRepositoryImplProvider")
        io {
            assertTrue(config.configExists())
            assertEquals("https://www.newsreader.example/help", config.appConfig.first().helpUrl)
            // first skips any null emission and takes the first loaded menu.
            val menu = users.getMenuItems().first { it != null }!!.menu.map { it.title }
            assertEquals(listOf("帮助与反馈", "关于我们"), menu)
        }
    }

    @Test
    fun articleListPagesIn() {
        val source = ArticlesPagingSource(graph<ApiService>("provideApiServiceProvider"),
            graph("configRepositoryImplProvider"), "coverstories")
        // Unwraps a Page and rethrows the Throwable of an Error, so a failed request fails the
        // test with its own cause. Any other LoadResult, such as Invalid, makes the cast throw.
        fun load(p: PagingSource.LoadParams<String>) = io { source.load(p) }.let {
            it as? PagingSource.LoadResult.Page ?: throw (it as PagingSource.LoadResult.Error).throwable
        }
        // A Refresh with a null key loads the first page, and its nextKey feeds an Append for the
        // second. Both ask for 12 items.
        val first = load(PagingSource.LoadParams.Refresh(null, 12, false))
        val next = load(PagingSource.LoadParams.Append(first.nextKey!!, 12, false))
        val titles = (first.data + next.data).flatMap { it.items.orEmpty() }.map { it.title }
        assertEquals("新一代电池技术进入量产阶段", titles.first())
        // Ten distinct titles across both pages, and no key after the second page, mean the whole
        // list arrives in exactly two pages.
        assertEquals(10, titles.distinct().size) // every article of the data file
        assertNull(next.nextKey)
    }

    @Test
    fun smsLoginSignsRequestsReadArticleIsInHistoryAndLogoutClearsToken() {
        val session = graph<SessionManager>("sessionManagerProvider")
        val user = smsLogin("123456").getOrThrow()
        val feeds = graph<FeedRepository>("bindFeedRepositoryProvider")
        io {
            // first waits until the session holds a token, which must equal the one the login
            // returned.
            assertEquals(user.accessToken, session.authToken.first { it != null })
            assertEquals("1", users.fetchUserProfile().getOrThrow().metrics?.likeCount)
            // What ArticleDetailViewModel.load does with an opened article.
            val article = feeds.getArticleDetail("a4").getOrThrow()
            feeds.insertArticleToDatabase(article)
            // The read mark uses the id held in UserPreferences, while the history query uses the
            // id from the login result. The history assertion passes only if the two agree.
            feeds.markArticleAsRead(graph<UserPreferences>("userPreferencesProvider").userId.first()!!, "a4")
            val history = feeds.fetchArticlesReadRecordsWithTime(user.id).first { it.isNotEmpty() }
            assertEquals(listOf("一季度消费数据出炉"), history.map { it.first.title })
            users.logout()
            // Logout must clear the token, and first waits until it is null.
            assertNull(session.authToken.first { it == null })
        }
    }

    @Test
    fun wrongSmsCodeGivesServerError() {
        // The server's error text becomes the failure's message, and no token is stored.
        assertEquals("验证码错误", smsLogin("000000").exceptionOrNull()?.message)
        assertNull(graph<SessionManager>("sessionManagerProvider").authToken.value)
    }

    @Test
    fun noAdLeavesNothingToShow() {
        val ads = graph<AdRepositoryImpl>("adRepositoryImplProvider")
        val cache = graph<AdCacheManager>("adCacheManagerProvider")
        io {
            graph<UserPreferences>("userPreferencesProvider").savePrivacyAgreed(true) // ads need it
            assertNull(ads.fetchSplashAd().getOrThrow())
            assertTrue(ads.fetchColumnAd().getOrThrow().isEmpty())
            // getOrNull passes null when the full-page fetch fails, so processAd must return null
            // for a failed fetch as well as for an empty ad.
            assertNull(cache.processAd(ads.fetchFullPageAd().getOrNull()))
            // The app's DataStore outlives this test's application in the sandbox: leave first-start state.
            graph<UserPreferences>("userPreferencesProvider").savePrivacyAgreed(false)
        }
    }

    @Test
    fun adLinkPercentEncodesChineseAsUtf8() {
        val cache = graph<AdCacheManager>("adCacheManagerProvider")
        // Each of the two characters becomes three percent-escaped UTF-8 bytes, while the scheme,
        // slashes and host stay as they are. The result is the url parameter of a flipboardcn
        // link.
        assertEquals("flipboardcn://open/link?url=https://ad.example/%E5%9F%8E%E5%B8%82",
            cache.getAdClickUrl(AdItem(browserSafeLink = "https://ad.example/城市")))
    }
}
