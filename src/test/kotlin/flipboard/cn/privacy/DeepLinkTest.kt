package flipboard.cn.privacy

import flipboard.cn.testing.route
import flipboard.cn.testing.waitForText
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.google.gson.JsonParser
import flipboard.cn.MainActivity
import flipboard.cn.testing.StandInServer
import flipboard.cn.testing.freshDevice
import flipboard.cn.testing.tap
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    init { freshDevice() }
    private val compose = createEmptyComposeRule()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(StandInServer { data ->
        // A splash ad whose button opens article a3 (the server answers it once consent lets the app ask).
        data.getAsJsonArray("ads").add(JsonParser.parseString("""{"id": 1, "slot": "splash", "title": "城市生活周", "action": "show",
            "source": "partner", "button_title": "立即查看", "duration": 30, "deeplink": "flipboardcn://open/article?id=a3",
            "creatives": [{"type": "image", "url": "https://static.example/ads/splash.jpg"}]}"""))
    }).around(compose)

    private fun view(link: String) =
        Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClassName("flipboard.cn", "flipboard.cn.MainActivity")

    @Test
    fun linksOpenTheirScreens() {
        // The program started by a link, as the system starts it from a browser or another app.
        val program = Robolectric.buildActivity(MainActivity::class.java, view("flipboardcn://open/article?id=a1")).setup()
        val activity = program.get()
        assertEquals("article_detail?id={id}&fallbackUrl={fallbackUrl}", compose.route(activity))
        compose.tap("同意并继续")

        // Links arriving while it runs (singleTask: onNewIntent).
        fun deliver(link: String): String? {
            program.newIntent(view(link))
            return compose.route(activity)
        }
        assertEquals("webview_screen?url={url}", deliver("flipboardcn://open/link?url=https%3A%2F%2Fwww.newsreader.example%2Fhelp"))
        assertEquals("feed/{feedId}", deliver("flipboardcn://open/feed?id=section:tech"))
        assertEquals("vote_detail/{voteId}", deliver("flipboardcn://open/poll?id=p1"))
        compose.waitForText("孩子该不该用人工智能写作业？")
        // A profile link only logs, a binding callback needs an open binding screen, an unknown link is logged:
        // none of them moves the user.
        assertEquals("vote_detail/{voteId}", deliver("flipboardcn://open/profile?id=u2"))
        assertEquals("vote_detail/{voteId}", deliver("flipboardcn://callback/social_binding?code=c1&state=flipboard_account_bind_wechat_state"))
        assertEquals("vote_detail/{voteId}", deliver("flipboardcn://open/unknown"))
    }

    /** After consent, a start shows the server's splash ad; its 立即查看 opens the ad's link and closes the ad. */
    @Test
    fun splashAdButtonOpensItsLink() {
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        compose.tap("同意并继续")
        compose.waitUntil(10_000) { runBlocking { first.get().userPreferences.privacyAgreed.first() } }
        first.pause().stop().destroy()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        compose.tap("立即查看")
        assertEquals("article_detail?id={id}&fallbackUrl={fallbackUrl}", compose.route(activity))
        compose.onNodeWithText("立即查看").assertDoesNotExist()
    }

    /** The link's target URL is decoded once: its own escapes (%20) reach the web page. */
    @Test
    fun linkTargetKeepsItsOwnEscapes() {
        val program = Robolectric.buildActivity(MainActivity::class.java).setup()
        compose.tap("同意并继续")
        program.newIntent(view("flipboardcn://open/link?url=https%3A%2F%2Fwww.newsreader.example%2Fsearch%3Fq%3Da%2520b"))
        assertEquals("webview_screen?url={url}", compose.route(program.get()))
        fun View.findWebView(): WebView? = this as? WebView
            ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).findWebView() } }
        val webView = program.get().window.decorView.findWebView()!!
        assertEquals("https://www.newsreader.example/search?q=a%20b", shadowOf(webView).lastLoadedUrl)
    }
}
