package flipboard.cn.account

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput

typealias Compose = AndroidComposeTestRule<*, out ComponentActivity>

/** Waits until [text] is shown somewhere on the screen. */
fun Compose.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodes(hasText(text, substring), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

/** Clicks the profile tab ("我的") in the bottom bar, after privacy was agreed. */
fun Compose.openProfileTab() {
    onAllNodesWithText("我的").onFirst().performClick()
    waitForIdle()
}

/** Opens the login screen from the signed-out profile tab and ticks the agreement box. */
fun Compose.openLogin() {
    openProfileTab()
    onNodeWithText("未登录").performClick()
    waitForText("手机号登录")
    onNode(isToggleable()).performClick()
}

/**
 * Signs in by SMS as a user does, from the main screen after privacy was agreed: profile tab,
 * "未登录", phone, get code, code (stand-in server's default "123456"), agreement box, login.
 * Ends back on the profile tab showing the user's name.
 */
fun Compose.loginBySms(phone: String = "13800000001", code: String = "123456", name: String = "林晓") {
    openLogin()
    onNodeWithText("请输入手机号").performTextInput(phone)
    onNodeWithText("获取验证码").performClick()
    waitUntil(10_000) { onAllNodesWithText("获取验证码").fetchSemanticsNodes().isEmpty() }
    onNodeWithText("请输入验证码").performTextInput(code)
    onNodeWithText("登录").performClick()
    waitForText(name)
}
