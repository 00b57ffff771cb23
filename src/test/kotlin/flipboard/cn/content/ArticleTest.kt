/*
 * Tests the article screen opened from the first feed card. Logged in, follow, like and collect
 * are checked by reading the article back from the server, and report, share and comments are
 * checked on screen. The visit must then appear under 浏览. Logged out, a like leads to login and
 * leaves the server's like state as it was.
 */
package flipboard.cn.content

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import flipboard.cn.testing.back
import flipboard.cn.testing.logIn
import flipboard.cn.testing.openFirstArticle
import flipboard.cn.testing.route
import flipboard.cn.testing.navController
import flipboard.cn.testing.serverGet
import flipboard.cn.testing.tap
import flipboard.cn.testing.waitForText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import flipboard.cn.ui.base.UiState
import flipboard.cn.ui.screens.interaction.InteractionReportViewModel
import flipboard.cn.testing.agreePrivacy
import flipboard.cn.testing.startProgram
import flipboard.cn.testing.waitForAnswer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArticleTest {
    private val program = startProgram()
    @get:Rule val chain = program.first
    private val compose = program.second

    /**
     * Depth-first search of the view tree for the first WebView: a view is returned if it is one,
     * otherwise each child of a ViewGroup is searched in order; null when the tree holds none.
     */
    private fun View.webView(): WebView? = this as? WebView
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).webView() } }

    /** Logged in, a feed card opens the article: follow its source, like, collect, report, share, comments; the visit is in read history. */
    @Test
    fun articleFromFeedCard() {
        compose.agreePrivacy()
        compose.logIn()
        compose.tap("首页")
        compose.openFirstArticle()
        // Waits until the article's WebView has loaded a1's link, so the detail page is up before
        // its buttons are tapped.
        compose.waitForAnswer { shadowOf(compose.activity.window.decorView.webView()).lastLoadedUrl == "https://news.example/articles/a1" }
        compose.tap("取消关注") // 林晓 follows 科技前沿 already
        compose.tap("关注")
        compose.waitForText("取消关注")
        compose.tap("点赞") // liked already: unlikes
        compose.tap("收藏")
        // One read of the article covers all three changes at once: the unlike, the collect and
        // the refollow.
        compose.waitForAnswer { serverGet("v2/items/articles/a1").let { "\"hasLiked\":false" in it && "\"hasCollected\":true" in it && "\"hasFollowedSection\":true" in it } }
        compose.onNodeWithContentDescription("更多").performClick()
        compose.tap("举报")
        // After 举报, the current back stack entry supplies the report view model, whose state is
        // polled until it succeeds.
        val report = compose.runOnUiThread { ViewModelProvider(compose.navController().currentBackStackEntry!!)[InteractionReportViewModel::class.java] }
        compose.waitForAnswer { report.uiState.value is UiState.Success }
        compose.tap("分享")
        compose.waitForText("分享链接")
        compose.back()
        compose.tap("评论")
        compose.waitForText("期待早点用上。")
        compose.back()
        compose.back()
        compose.tap("我的")
        compose.tap("浏览")
        // Reading the route checks that 浏览 opened the read history screen itself.
        assertEquals("my_seen_articles", compose.route())
        compose.waitForText("新一代电池技术进入量产阶段")
    }

    /** Liking while logged out goes to login and leaves the server's likes alone. */
    @Test
    fun loggedOutLikeAsksLogin() {
        compose.agreePrivacy()
        compose.openFirstArticle()
        compose.tap("点赞")
        compose.waitForText("手机号登录")
        // The article is still liked on the server, as it was before the tap.
        assertTrue("\"hasLiked\":true" in serverGet("v2/items/articles/a1"))
    }
}
