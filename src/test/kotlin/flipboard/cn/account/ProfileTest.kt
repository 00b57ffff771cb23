package flipboard.cn.account

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import flipboard.cn.testing.agreePrivacy
import flipboard.cn.testing.startProgram
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val program = startProgram()
    @get:Rule val chain = program.first
    private val compose = program.second

    @Test
    fun signedOutProfileLeadsToLogin() {
        compose.agreePrivacy()
        compose.openProfileTab()
        compose.onNodeWithText("未登录").performClick()
        compose.waitForText("手机号登录")
    }

    @Test
    fun signedInProfileShowsHeaderAndCountsFromServer() {
        compose.agreePrivacy()
        compose.loginBySms()
        // u1 on the stand-in server: 3 likes, 1 collect.
        compose.waitForText("3")
        compose.onNodeWithText("1").assertExists()
        compose.onNodeWithText("未登录").assertDoesNotExist()
    }
}
