package flipboard.cn.content

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import flipboard.cn.ui.base.UiState
import flipboard.cn.ui.screens.interaction.InteractionReportViewModel
import flipboard.cn.testing.agreePrivacy
import flipboard.cn.testing.startProgram
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArticleTest {
    private val program = startProgram()
    @get:Rule val chain = program.first
    private val compose = program.second
    init { freshDevice() }

    private fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

    /** From a feed card: like, collect, unfollow reach the server; report, share sheet, comments; the visit is in read history. */
    @Test
    fun articleFromFeedCard() {
        compose.agreePrivacy()
        compose.logIn()
        compose.tap("首页")
        compose.waitForText("向上滑动翻页查看更多")
        compose.flip()
        compose.tap("新一代电池技术进入量产阶段")
        compose.waitForText("取消关注")
        compose.tap("点赞")
        compose.tap("收藏")
        compose.tap("取消关注")
        compose.waitForText("关注")
        compose.waitUntil(10_000) {
            serverGet("v2/items/articles/a1").let {
                "\"hasLiked\":false" in it && "\"hasCollected\":true" in it && "\"hasFollowedSection\":false" in it
            }
        }
        compose.onNodeWithContentDescription("更多").performClick()
        compose.tap("举报")
        val report = ViewModelProvider(compose.navController.currentBackStackEntry!!)[InteractionReportViewModel::class.java]
        compose.waitUntil(10_000) { report.uiState.value is UiState.Success }
        compose.tap("分享")
        compose.waitForText("微信好友")
        back()
        compose.tap("评论")
        compose.waitForText("期待早点用上。")
        back()
        compose.waitForText("点赞")
        back()
        compose.tap("我的")
        compose.tap("浏览")
        compose.waitForText("新一代电池技术进入量产阶段")
    }

    /** Liking while logged out goes to login and leaves the server's likes alone. */
    @Test
    fun loggedOutLikeAsksLogin() {
        compose.agreePrivacy()
        compose.waitForText("向上滑动翻页查看更多")
        compose.flip()
        compose.tap("新一代电池技术进入量产阶段")
        compose.waitForText("科技前沿")
        compose.tap("点赞")
        compose.waitForText("手机号登录")
        assertTrue("\"hasLiked\":true" in serverGet("v2/items/articles/a1"))
    }
}
