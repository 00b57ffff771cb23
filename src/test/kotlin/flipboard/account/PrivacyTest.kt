/*
 * Walks the privacy settings screens as a signed-in user. The privacy menu must list all of its
 * entries. tap checks that each tap starts the expected screen, then builds that screen from the
 * very intent that was started. The personal-information index leads to the basic, usage and
 * device pages. The phone number and the usage summary arrive later and are polled, while the
 * collection count and the device brand are read at once. The permission page shows each
 * permission as not granted and is closed with its back control.
 */
package flipboard.account

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import flipboard.activities.DeviceInformationActivity
import flipboard.activities.PermissionManagementActivity
import flipboard.activities.PersonalInformationCollectionActivity
import flipboard.activities.PrivacyManagementActivity
import flipboard.activities.UsageProcessInformationActivity
import flipboard.activities.UserBasicInformationActivity
import flipboard.cn.R
import flipboard.social.clickText
import flipboard.social.texts
import flipboard.testing.FlapStandIn
import flipboard.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrivacyTest {
    @get:Rule val flap = FlapStandIn()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** Taps the control that shows [word] on [from] and starts the screen it asks for, which must be [expected]. */
    private fun <T : Activity> tap(from: Activity, word: String, expected: Class<T>): T {
        clickText(from.window.decorView, word)
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertEquals(expected.name, intent.component!!.className)
        return Robolectric.buildActivity(expected, intent).setup().get()
    }

    @Test
    fun privacyScreensShowTheirPages() {
        flap.signIn()
        val privacy = Robolectric.buildActivity(PrivacyManagementActivity::class.java, Intent(app, PrivacyManagementActivity::class.java)).setup().get()
        // The list of texts found is the assertion message, so a failure shows what the menu
        // actually held.
        assertTrue(texts(privacy.window.decorView).toString(), texts(privacy.window.decorView).containsAll(listOf("个人信息管理", "系统权限管理",
            "隐私政策", "第三方信息共享清单", "个人信息收集清单", "应用权限说明", "未成年人个人信息保护规则", "个性化内容推荐", "个性化广告推荐", "返回")))
        val index = tap(privacy, "个人信息收集清单", PersonalInformationCollectionActivity::class.java)

        // index is tapped three times in a row; each call to tap takes only the intent that its
        // own tap started.
        val basic = tap(index, "用户基本信息", UserBasicInformationActivity::class.java)
        assertEquals("收集情况: 收集1条", basic.findViewById<TextView>(R.id.tv_personal_info_collection_status).text.toString())
        // The masked number comes from the server after the page is created, so it is polled
        // rather than asserted once.
        waitUntil("the phone number from the server") { basic.findViewById<TextView>(R.id.tv_phone_content).text.toString() == "信息内容: 138****0001" }

        val usage = tap(index, "使用过程信息", UsageProcessInformationActivity::class.java)
        waitUntil("the usage summary") { usage.findViewById<TextView>(R.id.tv_follow_collection_status).text.startsWith("收集情况") }

        val device = tap(index, "设备信息", DeviceInformationActivity::class.java)
        // The device brand comes from the build itself, so the expected value is read from
        // Build.BRAND instead of being written out.
        assertEquals(android.os.Build.BRAND, device.findViewById<TextView>(R.id.tv_device_brand).text.toString())

        // the rows read their titles, what they are for and, not granted on this device, 未开启
        val permissions = tap(privacy, "系统权限管理", PermissionManagementActivity::class.java)
        assertEquals(listOf("相机权限", "未开启", "用于拍照上传头像"), texts(permissions.findViewById(flipboard.app.R.id.permission_camera)))
        assertTrue(texts(permissions.window.decorView).containsAll(listOf("存储权限", "通讯录权限", "电话权限")))
        // Tapping 返回 must finish the permission page.
        clickText(permissions.window.decorView, "返回")
        assertTrue(permissions.isFinishing)
    }
}
