package flipboard.cn.content

import flipboard.cn.testing.flip
import flipboard.cn.testing.logIn
import flipboard.cn.testing.tap
import flipboard.cn.testing.waitFor
import flipboard.cn.testing.waitForAnswer
import flipboard.cn.testing.waitForText
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import flipboard.cn.testing.StandInServer
import flipboard.cn.testing.agreePrivacy
import flipboard.cn.testing.back
import flipboard.cn.testing.route
import flipboard.cn.testing.startProgram
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val standIn = StandInServer()
    private val program = startProgram(standIn)
    @get:Rule val chain = program.first
    private val compose = program.second

    /** Tabs from the server's config; the recommend feed flips from its cover story; pull to refresh; the videos tab. */
    @Test
    fun homeTabsFlipRefreshAndVideos() {
        compose.agreePrivacy()
        compose.waitForText("科技")
        compose.waitForText("视频")
        compose.waitForText("向上滑动翻页查看更多")
        compose.flip()
        compose.flip()
        compose.waitForText("人工智能助手走进课堂")
        compose.flip(up = false)
        compose.flip(up = false)
        compose.waitForText("向上滑动翻页查看更多")
        compose.flip(up = false) // on the first page: pull to refresh
        compose.waitFor(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate))
        compose.waitForText("向上滑动翻页查看更多")
        compose.tap("视频")
        compose.waitForText("三分钟看懂固态电池")
    }

    /** The follow tab asks to log in; after login it lists the followed sections and topics, and a section or topic opens its feed. */
    @Test
    fun followTabAfterLoginOpensSectionFeed() {
        compose.agreePrivacy()
        compose.tap("关注")
        compose.waitForText("登录后查看您关注的内容")
        compose.logIn()
        compose.tap("首页")
        compose.tap("关注")
        compose.waitForText("科技前沿")
        compose.tap("科技前沿")
        compose.waitForText("新一代电池技术进入量产阶段")
        compose.onNodeWithText("一季度消费数据出炉").assertDoesNotExist()
        compose.back()
        compose.onAllNodes(hasScrollToNodeAction() and hasAnyDescendant(hasText("科技前沿")) and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
            .onFirst().performScrollToNode(hasText("人工智能")) // the follow list (the tab's first page)
        compose.tap("人工智能")
        assertEquals("feed/{feedId}", compose.route())
        compose.waitForText("机器翻译能否取代同声传译")
    }

    /** Pulling the follow tab of a user who follows nothing, with the server out of reach: the refresh fails and its spinner goes. */
    @Test
    fun followTabPullThatFailsWithNothingFollowedEnds() {
        compose.agreePrivacy()
        compose.logIn(phone = "13800000003", name = "周小雨")
        compose.tap("首页")
        compose.tap("关注")
        compose.waitForText("添加媒体")
        standIn.server.stop() // the connection is lost
        compose.flip(up = false)
        compose.waitForAnswer { compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty() }
    }
}
