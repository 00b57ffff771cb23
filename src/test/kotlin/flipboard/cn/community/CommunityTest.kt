package flipboard.cn.community

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import flipboard.cn.testing.agreePrivacy
import flipboard.cn.testing.startProgram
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

    @Test
    fun debatesListOpensAPollAndAVoteChangesTheCounts() {
        compose.agreePrivacy()
        compose.logIn()
        compose.onNodeWithText("社区").performClick()
        compose.waitForText("周末你更想去哪里？")
        compose.onAllNodesWithText("孩子该不该用人工智能写作业？").onFirst().performClick()
        compose.waitForText("应该，学会用工具")
        compose.onNodeWithText("2人参与").assertExists()

        compose.onNodeWithText("应该，学会用工具").performClick()
        compose.waitForText("3人参与")
        compose.onNodeWithText("66%").assertExists()
        assertTrue(serverGet("v2/items/polls/p1").contains("\"hasParticipated\":true"))

        // From the sheet: share opens the share screen.
        compose.onNodeWithContentDescription("更多").performClick()
        compose.waitForText("分享")
        compose.onAllNodesWithText("分享").onFirst().performClick()
        compose.waitForText("分享链接")
    }

    @Test
    fun votingLoggedOutOpensLogin() {
        compose.agreePrivacy()
        compose.openLink("flipboardcn://open/poll?id=p1")
        compose.waitForText("应该，学会用工具")
        compose.onNodeWithText("应该，学会用工具").performClick()
        compose.waitForText("获取验证码")
        assertTrue(serverGet("v2/items/polls/p1").contains("\"voteCount\":2"))
    }
}
