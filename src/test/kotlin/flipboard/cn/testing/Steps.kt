package flipboard.cn.testing

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.swipe
import androidx.navigation.NavController
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import flipboard.cn.MainActivity
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/** Steps a user takes in the tests: wait for text, tap text, log in, open profile entries, flip, go back. */
typealias Program = AndroidComposeTestRule<*, MainActivity>

/** Waits until a node matching [matcher] is shown; on failure prints what the screen shows instead. */
fun ComposeTestRule.waitFor(matcher: SemanticsMatcher, timeout: Long = 10_000) = try {
    waitUntil(timeout) { onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
} catch (e: Throwable) {
    println(onAllNodes(isRoot(), useUnmergedTree = true).printToString(maxDepth = 50))
    throw AssertionError("Not shown: ${matcher.description}", e)
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) = waitFor(hasText(text, substring))

/**
 * Waits until [condition] holds, letting the main looper run before each check: the app's answers
 * (a view model's state, a toast, a request it starts from there) wait in the main queue until then,
 * which a plain waitUntil never drains.
 */
fun ComposeTestRule.waitForAnswer(timeout: Long = 10_000, condition: () -> Boolean) =
    waitUntil(timeout) { waitForIdle(); condition() }

/** Waits for the toast [text], looked for among all shown (a later toast may follow). */
fun ComposeTestRule.waitForToast(text: String) = waitForAnswer { ShadowToast.showedToast(text) }

/**
 * Waits for [text] (scrolling a lazy list down to it when [inList]) and taps the first clickable node
 * showing it that lies on screen (pages beside the current one, and tabs left of it, are laid out off screen).
 */
fun ComposeTestRule.tap(text: String, inList: Boolean = false) {
    if (inList) onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text))
    waitForText(text)
    waitForIdle() // lets a sheet that is sliding in settle, so that the tap lands on it
    val width = onAllNodes(isRoot()).fetchSemanticsNodes().first().size.width
    val onScreen = hasText(text) and hasClickAction() and SemanticsMatcher("on screen") { it.positionInRoot.x in 0f..width - 1f }
    waitUntil(10_000) { onAllNodes(onScreen).fetchSemanticsNodes().isNotEmpty() } // a page may still be sliding in
    val node = onAllNodes(onScreen).onFirst()
    runCatching { node.performScrollTo() } // only where the text sits in a scrolling list
    node.performClick()
    waitForIdle()
}

/** Clicks the profile tab in the bottom bar ("未登录" signed out, "我的" signed in), after privacy was agreed. */
fun ComposeTestRule.openProfileTab() {
    onAllNodes(hasText("未登录") or hasText("我的")).onLast().performClick()
    waitForIdle()
}

/** Scrolls the profile tab's list to its end (settings, help, about) and clicks the entry [text]. */
fun ComposeTestRule.clickProfileEntry(text: String) {
    val list = onNode(hasScrollToIndexAction())
    list.performScrollToIndex(list.fetchSemanticsNode().config[SemanticsProperties.CollectionInfo].rowCount - 1)
    // The last: the server's menu may hold an entry of the same title ("关于我们") above it.
    onAllNodesWithText(text).onLast().performClick()
    waitForIdle()
}

/** Opens the login screen from the signed-out profile tab; ticks the agreement box if [agree]. */
fun ComposeTestRule.openLogin(agree: Boolean = true) {
    openProfileTab()
    onAllNodesWithText("未登录").onFirst().performClick()
    waitForText("手机号登录")
    if (agree) onNode(isToggleable()).performClick()
}

/**
 * Signs in by SMS as a user does, from the main screen after privacy was agreed: profile tab,
 * "未登录", agreement box, phone, get code, code (stand-in server's default "123456"), login.
 * Ends back on the profile tab showing the user's name.
 */
fun ComposeTestRule.logIn(phone: String = "13800000001", code: String = "123456", name: String = "林晓") {
    openLogin()
    onNodeWithText("请输入手机号").performTextInput(phone)
    onNodeWithText("获取验证码").performClick()
    waitUntil(10_000) { onAllNodesWithText("获取验证码").fetchSemanticsNodes().isEmpty() }
    onNodeWithText("请输入验证码").performTextInput(code)
    onNodeWithText("登录").performClick()
    waitForText(name)
}

/** A flip of the current feed page, by a vertical drag through the middle of the screen. */
fun ComposeTestRule.flip(up: Boolean = true) {
    onRoot().performTouchInput {
        val d = if (up) height / 4f else -height / 4f
        swipe(Offset(centerX, centerY + d), Offset(centerX, centerY - d), 300)
    }
    waitForIdle()
}

private fun MainActivity.nav() =
    MainActivity::class.java.getDeclaredField("navController").apply { isAccessible = true }.get(this) as NavController

/** The program's own NavController (MainActivity keeps it for links that arrive later). */
fun Program.navController(): NavController = activity.nav()

/** The route the program's NavController shows now. */
fun ComposeTestRule.route(activity: MainActivity): String? {
    waitForIdle()
    return activity.nav().currentDestination?.route
}

fun Program.route(): String? = route(activity)

/** Logged in, from the home tab: flip to the first article page and open its article (a1). */
fun Program.openFirstArticle() {
    waitForText("向上滑动翻页查看更多")
    flip()
    tap("新一代电池技术进入量产阶段")
    waitForText("点赞")
}

/** The system back, as the user presses it. */
fun Program.back() {
    runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
    waitForIdle()
}

/** GET on the stand-in server (state checks), as the user holding [token] ("token-u1" for 林晓, "token-u2" for 陈默). */
fun serverGet(path: String, token: String = "token-u1"): String {
    val c = URL(System.getProperty("api.baseUrl") + path.removePrefix("/")).openConnection() as HttpURLConnection
    c.setRequestProperty("Authorization", "Bearer $token")
    return c.inputStream.bufferedReader().readText()
}

/** The stand-in server's profile of the user holding [token]: user, thirdPartyLogin, metrics. */
fun serverProfile(token: String = "token-u1"): JsonObject =
    JsonParser.parseString(serverGet("users/profile", token)).asJsonObject.getAsJsonObject("data")
