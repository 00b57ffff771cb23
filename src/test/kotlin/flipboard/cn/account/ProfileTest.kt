/*
 * Drives the profile tab with Compose UI tests under Robolectric. Signed out, the 未登录 entry leads
 * to the phone login screen. Signed in, the header shows u1's like and collect counts and
 * signature as the server returns them.
 */
package flipboard.cn.account

import flipboard.cn.testing.logIn
import flipboard.cn.testing.openProfileTab
import flipboard.cn.testing.waitForText
import flipboard.cn.testing.startProgram
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import flipboard.cn.testing.agreePrivacy
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * startProgram returns a pair: the first part is applied as the JUnit rule and the second is
     * the Compose rule every step queries. JUnit builds a new instance, and so a new program, for
     * each test.
     */
    private val program = startProgram()
    @get:Rule val chain = program.first
    private val compose = program.second

    @Test
    fun signedOutProfileLeadsToLogin() {
        compose.agreePrivacy()
        compose.openProfileTab()
        compose.onAllNodesWithText("未登录").onFirst().performClick()
        compose.waitForText("手机号登录")
    }

    @Test
    fun signedInProfileShowsHeaderAndCountsFromServer() {
        compose.agreePrivacy()
        compose.logIn()
        // u1 on the stand-in server: 3 likes, 1 collect.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("点赞") and hasText("3")).fetchSemanticsNodes().isNotEmpty() }
        // Both texts must sit on one node, so the count is tied to its own label.
        compose.onNode(hasText("收藏") and hasText("1")).assertExists()
        compose.onNodeWithText("未登录").assertDoesNotExist()
        compose.onNodeWithText("喜欢科技和旅行").assertExists() // u1's signature, under the name
    }
}
