package flipboard.cn.account

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL

typealias Compose = AndroidComposeTestRule<*, out ComponentActivity>

/** Waits until [text] is shown somewhere on the screen. */
fun Compose.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodes(hasText(text, substring), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

/** Clicks the profile tab ("我的") in the bottom bar, after privacy was agreed. */
fun Compose.openProfileTab() {
    onAllNodesWithText("我的").onFirst().performClick()
    waitForIdle()
}

/** Scrolls the profile tab's list to the entry [text] and clicks it. */
fun Compose.clickProfileEntry(text: String) {
    onNode(hasScrollAction()).performScrollToNode(hasText(text))
    onNodeWithText(text).performClick()
    waitForIdle()
}

/** Opens the login screen from the signed-out profile tab; ticks the agreement box if [agree]. */
fun Compose.openLogin(agree: Boolean = true) {
    openProfileTab()
    onNodeWithText("未登录").performClick()
    waitForText("手机号登录")
    if (agree) onNode(isToggleable()).performClick()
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

/** The stand-in server's profile of the user holding [token] ("token-u1" for 林晓): user, thirdPartyLogin, metrics. */
fun serverProfile(token: String = "token-u1"): JsonObject {
    val c = URL(System.getProperty("api.baseUrl") + "users/profile").openConnection() as HttpURLConnection
    c.setRequestProperty("Authorization", "Bearer $token")
    return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject.getAsJsonObject("data")
}
