package flipboard.cn

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import flipboard.cn.testing.agreePrivacy
import flipboard.cn.testing.startProgram
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val program = startProgram()
    @get:Rule val chain = program.first
    private val compose = program.second

    @Test
    fun firstStartShowsPrivacyDialogThenMainScreen() {
        compose.agreePrivacy()
        compose.onNodeWithText("同意并继续").assertDoesNotExist()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("新一代电池技术进入量产阶段")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("社区").assertExists()
    }
}
