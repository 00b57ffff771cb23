package flipboard.cn.content

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import flipboard.cn.data.local.userDataStore
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.geometry.Offset
import androidx.navigation.NavController
import flipboard.cn.MainActivity
import java.net.HttpURLConnection
import java.net.URL

/** Steps a user takes in the content tests: wait for text, tap text, log in, follow a link. */
typealias Program = AndroidComposeTestRule<*, MainActivity>

fun Program.waitFor(matcher: SemanticsMatcher, timeout: Long = 10_000) = try {
    waitUntil(timeout) { onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
} catch (e: Throwable) {
    println(onAllNodes(isRoot(), useUnmergedTree = true).printToString(maxDepth = 50)) // what the screen shows instead
    throw AssertionError("Not shown: ${matcher.description}", e)
}

fun Program.waitForText(text: String, substring: Boolean = false) = waitFor(hasText(text, substring))

/** Waits for [text] and taps the first clickable node showing it. */
fun Program.tap(text: String) {
    waitForText(text)
    val width = onRoot().fetchSemanticsNode().size.width // pages beside the current one are laid out off screen
    onAllNodes(hasText(text) and hasClickAction() and SemanticsMatcher("on screen") { it.boundsInRoot.left in 0f..width - 1f })
        .onFirst().performClick()
    waitForIdle()
}

/** From the main screen: profile tab ("未登录"), its "未登录" → login screen → phone, get code, stand-in SMS code, agreement → then the profile tab. */
fun Program.logIn(phone: String = "13800000001") {
    tap("未登录")
    waitForText("消息通知")
    onAllNodes(hasClickAction()).filter(SemanticsMatcher("profile header") { it.boundsInRoot.top < 150 })
        .onFirst().performClick()
    waitFor(hasSetTextAction())
    onAllNodes(hasSetTextAction())[0].performTextInput(phone)
    onAllNodesWithText("获取验证码").onFirst().performClick()
    waitUntil(10_000) { onAllNodesWithText("获取验证码").fetchSemanticsNodes().isEmpty() }
    onAllNodes(hasSetTextAction())[1].performTextInput("123456")
    onNode(isToggleable()).performClick()
    onAllNodes(hasText("登录") and hasClickAction()).onFirst().performClick()
    waitUntil(10_000) { onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() }
    tap("我的")
    waitForText("林晓")
}

/** The program's navigation controller (MainActivity keeps it for links). */
val Program.navController: NavController
    get() = MainActivity::class.java.getDeclaredField("navController").apply { isAccessible = true }.get(activity) as NavController

/** GET on the stand-in server (state checks), as user u1. */
fun serverGet(path: String): String {
    val c = URL(System.getProperty("api.baseUrl") + path.removePrefix("/")).openConnection() as HttpURLConnection
    c.setRequestProperty("Authorization", "Bearer token-u1")
    return c.inputStream.bufferedReader().readText()
}

/** A flip of the current feed page, by a vertical drag through the middle of the screen. */
fun Program.flip(up: Boolean = true) {
    onRoot().performTouchInput {
        val d = if (up) height / 4f else -height / 4f
        swipe(Offset(centerX, centerY + d), Offset(centerX, centerY - d), 300)
    }
    waitForIdle()
}
