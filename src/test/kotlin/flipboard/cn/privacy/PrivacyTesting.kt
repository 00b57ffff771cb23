package flipboard.cn.privacy

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.printToString
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.navigation.NavController
import flipboard.cn.MainActivity
import flipboard.cn.data.local.userDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

typealias MainRule = AndroidComposeTestRule<*, MainActivity>

/** Agrees to the privacy dialog when the program asks (the preferences store outlives one test in a shared sandbox). */
fun ComposeTestRule.agreePrivacyIfAsked(activity: MainActivity) {
    val agreed = runBlocking { activity.userDataStore.data.first()[booleanPreferencesKey("privacy_agreed")] }
    if (agreed != true) tap("同意并继续")
}

fun MainRule.agreePrivacyIfAsked() = agreePrivacyIfAsked(activity)

fun ComposeTestRule.waitText(text: String) = try {
    waitUntil(10_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
} catch (e: Throwable) {
    throw AssertionError("'$text' not shown; screen:\n" +
        onAllNodes(isRoot(), useUnmergedTree = true).printToString(maxDepth = 50), e)
}

/** Waits for the text (scrolling a lazy list down to it when asked), then clicks it as a user would. */
fun ComposeTestRule.tap(text: String, inList: Boolean = false) {
    if (inList) onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text))
    waitText(text)
    val node = onAllNodesWithText(text).onFirst()
    runCatching { node.performScrollTo() } // only where the text sits in a scrolling list
    node.performClick()
    waitForIdle()
}

/** The route the program's NavController shows now. */
fun MainRule.route(): String? = route(activity)

fun ComposeTestRule.route(activity: MainActivity): String? {
    waitForIdle()
    val field = MainActivity::class.java.getDeclaredField("navController").apply { isAccessible = true }
    return (field.get(activity) as NavController).currentDestination?.route
}

fun MainRule.back() {
    runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
    waitForIdle()
}
