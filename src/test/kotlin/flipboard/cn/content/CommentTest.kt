/*
 * Exercises an article's comment list through the UI while acting on the server directly. Comments
 * by another user are created with HTTP POSTs as u2, and each server-side effect is checked by
 * reading a1's comment list back as JSON text. One test pages, likes, reports, refuses a blank
 * comment, then posts and deletes one; the other checks that 鼓掌 likes again a comment just unliked
 * on its row.
 */
package flipboard.cn.content

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import flipboard.cn.testing.agreePrivacy
import flipboard.cn.testing.logIn
import flipboard.cn.testing.openFirstArticle
import flipboard.cn.testing.serverGet
import flipboard.cn.testing.tap
import flipboard.cn.testing.waitFor
import flipboard.cn.testing.waitForText
import flipboard.cn.testing.startProgram
import flipboard.cn.testing.waitForAnswer
import flipboard.cn.testing.waitForToast
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class CommentTest {
    private val program = startProgram()
    @get:Rule val chain = program.first
    private val compose = program.second

    /** 陈默 (u2) comments on article a1 through the stand-in server. */
    private fun otherUserComments(content: String) {
        // Posts with u2's bearer token to the comments endpoint under the api.baseUrl system
        // property; reading the response body sends the request and blocks until it completes, and
        // an error status throws, failing the test.
        val c = URL(System.getProperty("api.baseUrl") + "v2/items/comments").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Authorization", "Bearer token-u2")
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.write("""{"itemId":"a1","itemType":"article","content":"$content"}""".toByteArray())
        c.inputStream.readBytes()
    }

    private fun comments() = serverGet("v2/items/comments?itemId=a1&itemType=article")

    /** Logged in, an article's comments page in; like and report one; an empty comment is refused, a real one posts and its author deletes it. */
    @Test
    fun commentsOfAnArticle() {
        (1..10).forEach { otherUserComments("第${it}条") } // with c1 and its reply: two pages
        compose.agreePrivacy()
        compose.logIn()
        compose.tap("首页")
        compose.openFirstArticle()
        compose.tap("评论")
        compose.waitForText("12条评论")
        compose.waitForText("第10条")
        // Index 10 lies past the first page, so scrolling there makes the list load the second
        // page, which holds the oldest comment.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(10)
        compose.waitForText("期待早点用上。") // the oldest comment, on the second page

        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
        compose.onAllNodesWithContentDescription("点赞").onFirst().performClick() // 第10条
        // Only the JSON before 第9条 is checked, which is the newest comment listed first, so c1's
        // existing like cannot satisfy the wait.
        compose.waitForAnswer { "\"hasLiked\":true" in comments().substringBefore("第9条") }
        compose.onAllNodesWithContentDescription("更多").onFirst().performClick()
        compose.tap("举报")
        compose.waitForToast("已举报")

        compose.tap("友爱发言的人运气都不会太差")
        compose.waitFor(hasSetTextAction())
        // Spaces only: 发布 must stay disabled, so blank text counts as empty.
        compose.onNode(hasSetTextAction()).performTextInput("   ")
        compose.onNode(hasText("发布") and hasClickAction()).assertIsNotEnabled()
        // Replacement clears the spaces rather than appending to them.
        compose.onNode(hasSetTextAction()).performTextReplacement("我也来说两句")
        compose.tap("发布")
        compose.waitForText("13条评论")
        compose.onAllNodesWithContentDescription("更多").onFirst().performClick() // the newest: one's own
        compose.tap("删除")
        compose.waitForToast("已删除")
        compose.waitForText("12条评论")
        // Reading the server's list confirms the delete reached the server, not just the screen.
        assertFalse("我也来说两句" in comments())
    }

    /** A comment unliked on its row is liked again by the more sheet's 鼓掌. */
    @Test
    fun applaudAfterRowTapTogglesFromTheRowsState() {
        compose.agreePrivacy()
        compose.logIn()
        compose.tap("首页")
        compose.openFirstArticle()
        compose.tap("评论")
        compose.waitForText("期待早点用上。") // c1, which 林晓 likes
        // The wait after this tap passes only when no comment of a1 is liked any longer.
        compose.onAllNodesWithContentDescription("点赞").onFirst().performClick()
        compose.waitForAnswer { "\"hasLiked\":true" !in comments() }
        compose.onAllNodesWithContentDescription("更多").onFirst().performClick()
        compose.tap("鼓掌")
        // 鼓掌 must like the comment again, following the row's unliked state rather than the liked
        // state the list first loaded.
        compose.waitForAnswer { "\"hasLiked\":true" in comments() }
    }
}
