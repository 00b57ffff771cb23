package flipboard.cn.community

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import flipboard.cn.testing.agreePrivacy
import flipboard.cn.testing.startProgram
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyFollowTest {
    private val program = startProgram()
    @get:Rule val chain = program.first
    private val compose = program.second

    @Test
    fun myFollowsListSectionsAndTopicsAndOpenAFeed() {
        compose.agreePrivacy()
        compose.logIn()
        compose.onNodeWithText("首页").performClick()
        compose.waitForText("关注")
        compose.onAllNodesWithText("关注").onFirst().performClick()
        compose.waitForText("我的关注")
        compose.onNodeWithText("我的关注").performClick()
        compose.waitForText("科技前沿")
        compose.onNodeWithText("话题", substring = true).performClick()
        compose.waitForText("人工智能")
        compose.onNodeWithText("媒体", substring = true).performClick()
        compose.waitForText("科技前沿")
        compose.onNodeWithText("科技前沿").performClick()
        compose.waitForText("手机影像的下一步")
    }
}
