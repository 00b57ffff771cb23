package flipboard.cn.account

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import flipboard.cn.MainActivity
import flipboard.cn.data.local.userDataStore
import flipboard.cn.testing.startProgram
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL

typealias Compose = AndroidComposeTestRule<*, out ComponentActivity>

/** Waits until [text] is shown somewhere on the screen. */
fun Compose.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodes(hasText(text, substring), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

/** Clicks the profile tab in the bottom bar ("未登录" signed out, "我的" signed in), after privacy was agreed. */
fun Compose.openProfileTab() {
    onAllNodes(hasText("未登录") or hasText("我的")).onLast().performClick()
    waitForIdle()
}

/** Scrolls the profile tab's list to its end (settings, help, about) and clicks the entry [text]. */
fun Compose.clickProfileEntry(text: String) {
    val list = onNode(hasScrollToIndexAction())
    list.performScrollToIndex(list.fetchSemanticsNode().config[SemanticsProperties.CollectionInfo].rowCount - 1)
    // The last: the server's menu may hold an entry of the same title ("关于我们") above it.
    onAllNodesWithText(text).onLast().performClick()
    waitForIdle()
}

/** Opens the login screen from the signed-out profile tab; ticks the agreement box if [agree]. */
fun Compose.openLogin(agree: Boolean = true) {
    openProfileTab()
    onAllNodesWithText("未登录").onFirst().performClick()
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

/** The program's own NavController (MainActivity keeps it for links that arrive later). */
fun Compose.navController(): androidx.navigation.NavController {
    val field = flipboard.cn.MainActivity::class.java.getDeclaredField("navController").apply { isAccessible = true }
    return field.get(activity) as androidx.navigation.NavController
}
