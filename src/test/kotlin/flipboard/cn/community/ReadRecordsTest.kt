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
class ReadRecordsTest {
    private val program = startProgram()
    @get:Rule val chain = program.first
    private val compose = program.second

    @Test
    fun readArticleIsListedThenCleared() {
        compose.agreePrivacy()
        compose.logIn()
        compose.openLink("flipboardcn://open/article?id=a1")
        compose.waitForText("新一代电池技术进入量产阶段")
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitForText("我的")
        compose.onAllNodesWithText("我的").onFirst().performClick()
        compose.waitForText("浏览")
        compose.onNodeWithText("浏览").performClick()
        compose.waitForText("浏览记录")
        compose.waitForText("新一代电池技术进入量产阶段")

        compose.onNodeWithText("清空全部").performClick()
        compose.onNodeWithText("确定").performClick()
        compose.waitForText("暂无内容")
        compose.onNodeWithText("新一代电池技术进入量产阶段").assertDoesNotExist()
    }
}
