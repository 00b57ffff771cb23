package flipboard.cn.community

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import flipboard.cn.testing.agreePrivacy
import flipboard.cn.testing.logIn
import flipboard.cn.testing.route
import flipboard.cn.testing.serverGet
import flipboard.cn.testing.startProgram
import flipboard.cn.testing.tap
import flipboard.cn.testing.waitForText
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommunityTest {
    private val program = startProgram()
    @get:Rule val chain = program.first
    private val compose = program.second

    /** The community tab lists debates; a debate's card opens its poll (p1's card shows its reference link). */
    private fun openFirstDebate() {
        compose.tap("社区")
        compose.tap("人工智能助手走进课堂")
        compose.waitForText("孩子该不该用人工智能写作业？")
        compose.waitForText("2人参与")
    }

    /** A vote shows the results and counts; from the 更多 sheet, applause counts and share opens the share screen. */
    @Test
    fun voteApplaudAndShare() {
        compose.agreePrivacy()
        compose.logIn()
        openFirstDebate()
        compose.tap("应该，学会用工具")
        compose.waitForText("3人参与")
        compose.waitForText("66%")
        compose.onNodeWithContentDescription("更多").performScrollTo().performClick()
        compose.tap("鼓掌")
        compose.waitForText("鼓掌 1")
        compose.onNodeWithContentDescription("更多").performScrollTo().performClick()
        compose.tap("分享")
        compose.waitUntil(10_000) { compose.route()!!.startsWith("share") }
    }

    /** Voting logged out goes to login and leaves the poll as it was. */
    @Test
    fun voteLoggedOutAsksLogin() {
        compose.agreePrivacy()
        openFirstDebate()
        compose.tap("应该，学会用工具")
        compose.waitForText("手机号登录")
        assertTrue("\"total\":2" in serverGet("v2/items/polls/p1"))
    }
}
