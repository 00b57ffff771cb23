package flipboard.cn.content

import flipboard.cn.testing.flip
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
