package flipboard.cn.account

import flipboard.cn.testing.back
import flipboard.cn.testing.clickProfileEntry
import flipboard.cn.testing.logIn
import flipboard.cn.testing.navController
import flipboard.cn.testing.openProfileTab
import flipboard.cn.testing.waitForText
import flipboard.cn.testing.startProgram
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import flipboard.cn.ui.screens.profile.SettingsViewModel
import kotlinx.coroutines.runBlocking
import flipboard.cn.testing.agreePrivacy
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@Config(qualifiers = "w320dp-h800dp")
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val program = startProgram()
    @get:Rule val chain = program.first
    private val compose = program.second

    @Test
    fun clearCacheThenLogOut() {
        compose.agreePrivacy()
        compose.logIn()
        val cached = File(ApplicationProvider.getApplicationContext<android.app.Application>().cacheDir, "old.bin")
        cached.writeText("x")
        compose.clickProfileEntry("设置")
        // The entry's effect toasts after clearCache's IO switch, which the test's effect dispatcher
        // resumes off the main thread; the view model's clear is called as the entry calls it.
        val viewModel = compose.runOnIdle { ViewModelProvider(compose.navController().currentBackStackEntry!!)[SettingsViewModel::class.java] }
        assertTrue(runBlocking { viewModel.clearCache() } && !cached.exists())
        compose.onNodeWithText("退出登录").performClick()
        compose.onNodeWithText("确定").performClick()
        compose.waitForText("手机号登录")
        repeat(2) { compose.back() }
        compose.waitForText("未登录")
    }

    @Test
    fun notificationTogglesAreStored() {
        compose.agreePrivacy()
        compose.openProfileTab()
        compose.clickProfileEntry("设置")
        compose.onNodeWithText("通知设置").performClick()
        compose.waitForText("个性化推送")
        compose.waitForIdle()
        compose.onNodeWithText("个性化推送").performClick()
        compose.onAllNodesWithText("系统通知").onLast().performClick()
        // The switches show the stored values: wait until both changes are stored before leaving.
        // 个性化推送 is off until chosen, 系统通知 on.
        val switches = compose.onAllNodes(isToggleable())
        fun stored() = isOn().matches(switches[1].fetchSemanticsNode()) && isOff().matches(switches[3].fetchSemanticsNode())
        compose.waitUntil(10_000) { stored() }
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("通知设置").performClick()
        compose.waitForText("个性化推送")
        // The screen shows its defaults until the stored values come back.
        compose.waitUntil(10_000) { stored() }
        switches[2].assertIsOn()
    }

    /** Back on the settings page after logging out there, it offers to log in. */
    @Test
    fun settingsOfferLoginAfterLogOut() {
        compose.agreePrivacy()
        compose.logIn()
        compose.clickProfileEntry("设置")
        compose.onNodeWithText("退出登录").performClick()
        compose.onNodeWithText("确定").performClick()
        compose.waitForText("手机号登录")
        compose.back()
        compose.waitForText("登录")
    }
}
