/*
 * Opens the About page from the profile tab and checks the version shown. For each of three
 * entries it checks that the entry opens the web view route with the expected url argument, then
 * returns to the page.
 */
package flipboard.cn.account

import flipboard.cn.testing.back
import flipboard.cn.testing.clickProfileEntry
import flipboard.cn.testing.navController
import flipboard.cn.testing.openProfileTab
import flipboard.cn.testing.waitForText
import flipboard.cn.testing.startProgram
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import flipboard.cn.testing.agreePrivacy
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@Config(qualifiers = "w320dp-h800dp")
@RunWith(RobolectricTestRunner::class)
class AboutTest {
    private val program = startProgram()
    @get:Rule val chain = program.first
    private val compose = program.second

    /**
     * Reads the top back-stack entry on the idle UI. For a webview route it returns the url
     * argument, which for these entries is a key name rather than an address; for any other route
     * it returns null.
     */
    private fun openedUrlKey(): String? {
        val entry = compose.runOnIdle { compose.navController().currentBackStackEntry!! }
        return if (entry.destination.route!!.startsWith("webview")) entry.arguments?.getString("url") else null
    }

    @Test
    fun versionShownAndEntriesOpenTheWebView() {
        compose.agreePrivacy()
        compose.openProfileTab()
        compose.clickProfileEntry("关于我们")
        compose.waitForText("当前版本")
        
        compose.onNodeWithText("7.0.4").assertExists() // the manifest's versionName
        for ((entry, key) in listOf("联系我们" to "helpUrl", "隐私政策" to "privacyPolicyUrl", "服务条款" to "termsOfUseUrl")) {
            compose.onNodeWithText(entry).performClick()
            compose.waitForIdle()
            assertEquals(key, openedUrlKey())
            // Going back and waiting for the version label puts the About page on top again before
            // the next entry is clicked.
            compose.back()
            compose.waitForText("当前版本")
        }
    }
}
