package flipboard.cn.testing

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.rules.ActivityScenarioRule
import flipboard.cn.MainActivity
import org.junit.rules.RuleChain

/** The program as it starts: the stand-in server first ([standIn], for a test that changes its data or stops it), then FbApplication and MainActivity. */
fun startProgram(standIn: StandInServer = StandInServer()): Pair<RuleChain, AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>> {
    freshDevice()
    val compose = createAndroidComposeRule<MainActivity>()
    return RuleChain.outerRule(standIn).around(compose) to compose
}

/** Agrees to the privacy dialog shown on first start, as a user does. */
fun AndroidComposeTestRule<*, out ComponentActivity>.agreePrivacy() {
    waitUntil(10_000) { onAllNodes(hasText("同意并继续")).fetchSemanticsNodes().isNotEmpty() }
    onNodeWithText("同意并继续").performClick()
    waitForIdle()
}
