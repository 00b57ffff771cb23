package flipboard.cn.privacy

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.NavController
import flipboard.cn.MainActivity

typealias MainRule = AndroidComposeTestRule<*, MainActivity>

fun MainRule.waitText(text: String) =
    waitUntil(10_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

/** Waits for the text, then clicks its first node as a user would. */
fun MainRule.tap(text: String) {
    waitText(text)
    val node = onAllNodesWithText(text).onFirst()
    runCatching { node.performScrollTo() } // only where the text sits in a scrolling list
    node.performClick()
    waitForIdle()
}

/** The route the program's NavController shows now. */
fun MainRule.route(): String? {
    waitForIdle()
    val field = MainActivity::class.java.getDeclaredField("navController").apply { isAccessible = true }
    return (field.get(activity) as NavController).currentDestination?.route
}

fun MainRule.back() {
    runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
    waitForIdle()
}
