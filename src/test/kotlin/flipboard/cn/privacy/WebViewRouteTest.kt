/*
 * Opens the privacy policy from privacy management and checks that it loads in a WebView on the
 * webview route. It then calls the page's JavaScript bridge object directly to confirm that a deep
 * link passed to it navigates the app to a poll.
 */
package flipboard.cn.privacy

import flipboard.cn.testing.route
import flipboard.cn.testing.tap
import flipboard.cn.testing.waitForText
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import flipboard.cn.testing.agreePrivacy
import flipboard.cn.testing.startProgram
import flipboard.cn.ui.screens.webview.WebAppBridge
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class WebViewRouteTest {
    private val program = startProgram()
    @get:Rule val chain = program.first
    private val compose = program.second

    /**
     * Depth-first search of the view tree for the first WebView, or null if there is none.
     */
    private fun View.findWebView(): WebView? = this as? WebView
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).findWebView() } }

    @Test
    fun privacyPolicyLoadsInWebViewAndBridgeOpensDeepLink() {
        compose.agreePrivacy()
        compose.tap("未登录")
        compose.tap("隐私管理", inList = true)
        compose.tap("隐私政策")
        assertEquals("webview_screen?url={url}", compose.route())
        val webView = compose.activity.window.decorView.findWebView()!!
        assertEquals("https://www.newsreader.example/privacy", shadowOf(webView).lastLoadedUrl)

        // The page calls AppBridge.openDeeplink from the JS thread; the bridge hands the link to the main thread.
        val bridge = shadowOf(webView).getJavascriptInterface("AppBridge") as WebAppBridge
        var reply: String? = null
        // The bridge is called on its own thread, as page JavaScript would call it. The loop idles
        // the main looper every 10 ms until that thread ends, so anything the bridge posts to the
        // main thread runs while openDeeplink is still in progress.
        val js = thread { reply = bridge.openDeeplink("""{"url":"flipboardcn://open/poll?id=p1"}""") }
        while (js.isAlive) { shadowOf(Looper.getMainLooper()).idle(); js.join(10) }
        assertEquals("""{"ok":true}""", reply)
        assertEquals("vote_detail/{voteId}", compose.route())
        compose.waitForText("孩子该不该用人工智能写作业？")
    }
}
