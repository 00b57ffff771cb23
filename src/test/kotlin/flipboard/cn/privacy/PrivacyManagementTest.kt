/*
 * Walks the privacy management screens and checks their effects outside the UI. The two
 * personalisation switches are checked in the app's preferences DataStore, the permission entry by
 * the intent it starts, and the device page by a visit counter read from the same store. That
 * store can keep values from earlier tests, so values are read before acting and the results are
 * compared against them.
 */
package flipboard.cn.privacy

import flipboard.cn.testing.back
import flipboard.cn.testing.route
import flipboard.cn.testing.tap
import flipboard.cn.testing.waitForText
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.click
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import flipboard.cn.data.local.userDataStore
import flipboard.cn.testing.agreePrivacy
import flipboard.cn.testing.startProgram
import flipboard.cn.testing.waitForAnswer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrivacyManagementTest {
    private val program = startProgram()
    @get:Rule val chain = program.first
    private val compose = program.second

    @Test
    fun privacyManagementTogglesDialogPermissionsAndInformationPages() {
        compose.agreePrivacy()
        compose.tap("未登录")
        compose.tap("隐私管理", inList = true)
        compose.waitForText("个性化内容推荐")

        // Both personalisation switches are stored in the user's preferences.
        val content = booleanPreferencesKey("key_receive_personal_content")
        val ads = booleanPreferencesKey("key_receive_personal_advertise")
        // Each call reads a fresh snapshot of the stored preferences, so before and after can be
        // compared.
        fun stored() = runBlocking { compose.activity.userDataStore.data.first() }
        val before = stored()
        // The first two toggleable nodes are taken as the content switch and the ad switch, in
        // that order. Scrolling first brings each one on screen so the click lands.
        compose.onAllNodes(isToggleable())[0].performScrollTo().performClick()
        compose.onAllNodes(isToggleable())[1].performScrollTo().performClick()
        // Waits on the ad key, toggled last, before checking both. A missing key counts as false,
        // so a switch never stored before must become true.
        compose.waitForAnswer(5_000) { stored()[ads] != before[ads] }
        assertEquals(before[content] != true, stored()[content])
        assertEquals(before[ads] != true, stored()[ads])

        // The link at the end of the description opens the algorithm explanation; 确定 closes it.
        val desc = "开启后，将根据您的兴趣为您推荐内容"
        val text = compose.onNodeWithText(desc, substring = true).performScrollTo()
        val layouts = mutableListOf<TextLayoutResult>()
        // Fetches the text's layout so that a character index can be turned into a point on
        // screen. The action fills the list.
        text.fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        // Clicks the centre of the character two places past the end of desc, inside the link that
        // follows it. This assumes the node's text begins with desc.
        text.performTouchInput { click(layouts[0].getBoundingBox(desc.length + 2).center) }
        val explanation = "我们会根据您的阅读、点赞、收藏和关注等记录推测您的兴趣，为您推荐可能感兴趣的内容。关闭个性化内容推荐后，您看到的将是不基于个人兴趣的通用内容。"
        compose.waitForText(explanation)
        compose.tap("确定")
        compose.onNodeWithText(explanation).assertDoesNotExist()

        // Permission management sends the user to this app's page in the system settings.
        compose.tap("系统权限管理")
        compose.tap("相机权限")
        // Takes the intent recorded when 相机权限 was tapped. It must open this package's details page
        // in the system settings.
        val started = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.action)
        assertEquals(Uri.parse("package:flipboard.cn"), started.data)
        compose.back()

        // The personal-information index leads to its three pages; each visit to the device page counts.
        compose.tap("个人信息收集清单")
        compose.tap("用户基本信息")
        assertEquals("privacy/user_basic_information", compose.route())
        compose.back()
        compose.tap("使用过程信息")
        assertEquals("privacy/usage_process_information", compose.route())
        compose.back()
        // An absent key means zero visits. Expected texts are built from the current count because
        // earlier runs may have raised it.
        val visits = stored()[intPreferencesKey("device_info_access_count")] ?: 0
        compose.tap("设备信息")
        // Each open of the device page adds one, so two opens show visits + 1 and then visits + 2.
        compose.waitForText("获取次数： ${visits + 1}次")
        compose.back()
        compose.tap("设备信息")
        compose.waitForText("获取次数： ${visits + 2}次")
    }

    /** Once the device page was read more than once, the index's device card says how often. */
    @Test
    fun deviceCardShowsHowOftenItWasRead() {
        compose.agreePrivacy()
        compose.tap("未登录")
        compose.tap("隐私管理", inList = true)
        compose.tap("个人信息收集清单")
        // Read before the two visits, so the card must show this count plus two.
        val visits = runBlocking { compose.activity.userDataStore.data.first() }[intPreferencesKey("device_info_access_count")] ?: 0
        repeat(2) { compose.tap("设备信息"); compose.back() }
        compose.waitForText("获取${visits + 2}次")
    }
}
