package flipboard.cn.community

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import flipboard.cn.testing.agreePrivacy
import flipboard.cn.testing.startProgram
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CommentTest {
    private val program = startProgram()
    @get:Rule val chain = program.first
    private val compose = program.second

    private fun pollComments() = serverGet("v2/items/comments?itemId=p1&itemType=poll")

    private fun toastAfter(text: String): String? {
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == text }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun commentsOfAPollPageInPostLikeReportAndDeleteOwn() {
        compose.agreePrivacy()
        compose.logIn()
        compose.openLink("flipboardcn://open/poll?id=p1")
        compose.waitForText("评论 1")
        compose.onNodeWithText("评论 1").performClick()
        compose.waitForText("工具本身没有错。")
        compose.onNodeWithText("1条评论").assertExists()

        // Someone else's comment: the sheet offers no delete; report it.
        compose.onAllNodesWithContentDescription("更多").onFirst().performClick()
        compose.waitForText("举报")
        compose.onNodeWithText("删除").assertDoesNotExist()
        compose.onNodeWithText("举报").performClick()
        assertEquals("已举报", toastAfter("已举报"))

        // Like it.
        compose.onAllNodesWithContentDescription("点赞").onFirst().performClick()
        compose.waitUntil(10_000) { serverGet("v2/items/comments?itemId=p1&itemType=poll").contains("\"hasLiked\":true") }

        // An empty comment is refused: "发布" does nothing until there is text.
        compose.onNodeWithText("友爱发言的人运气都不会太差").performClick()
        compose.waitFor(hasSetTextAction())
        compose.onAllNodesWithText("发布").onFirst().performClick()
        compose.waitForIdle()
        assertFalse(pollComments().contains("续航"))
        compose.onNode(hasSetTextAction()).performTextInput("我也来说两句")
        compose.onAllNodesWithText("发布").onFirst().performClick()
        compose.waitForText("我也来说两句")
        assertTrue(pollComments().contains("我也来说两句"))

        // Delete one's own comment (the newest comes first).
        compose.onAllNodesWithContentDescription("更多").onFirst().performClick()
        compose.waitForText("删除")
        compose.onNodeWithText("删除").performClick()
        assertEquals("已删除", toastAfter("已删除"))
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("我也来说两句")).fetchSemanticsNodes().isEmpty() }
        assertFalse(pollComments().contains("我也来说两句"))
    }
}
