package flipboard.cn.community

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.test.platform.app.InstrumentationRegistry
import flipboard.cn.MainActivity
import java.net.HttpURLConnection
import java.net.URL

/** Steps a user takes, shared by the community tests: log in through the login screen, follow a link. */
typealias Program = AndroidComposeTestRule<*, MainActivity>

fun Program.waitFor(matcher: SemanticsMatcher, timeout: Long = 10_000) = try {
    waitUntil(timeout) { onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
} catch (e: Throwable) {
    println(onAllNodes(androidx.compose.ui.test.isRoot(), useUnmergedTree = true).printToString(maxDepth = 50))
    throw e
}

fun Program.waitForText(text: String, substring: Boolean = false) = waitFor(hasText(text, substring))

/** From the main screen: the "未登录" tab, then its "未登录" header → login screen → phone, stand-in SMS code, agreement → back. */
fun Program.logIn(phone: String = "13800000001") {
    waitForText("未登录")
    onAllNodesWithText("未登录").onFirst().performClick()
    waitUntil(5_000) { onAllNodesWithText("未登录").fetchSemanticsNodes().size > 1 }
    onAllNodesWithText("未登录").onFirst().performClick()
    waitFor(hasSetTextAction())
    onAllNodes(hasSetTextAction())[0].performTextInput(phone)
    onAllNodes(hasSetTextAction())[1].performTextInput("123456")
    onNode(isToggleable()).performClick()
    onAllNodesWithText("登录").onFirst().performClick()
    waitUntil(10_000) { onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() }
}

/** Delivers a link to the running MainActivity as the system does (onNewIntent). */
fun Program.openLink(link: String) {
    runOnUiThread {
        InstrumentationRegistry.getInstrumentation()
            .callActivityOnNewIntent(activity, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }
    waitForIdle()
}

/** GET on the stand-in server (state checks), as user u1. */
fun serverGet(path: String): String {
    val c = URL(System.getProperty("api.baseUrl") + path).openConnection() as HttpURLConnection
    c.setRequestProperty("Authorization", "Bearer token-u1")
    return c.inputStream.bufferedReader().readText()
}
