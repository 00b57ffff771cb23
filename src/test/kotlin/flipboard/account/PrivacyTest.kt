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

    /** Taps [id] on [from] and starts the screen it asks for, which must be [expected]. */
    private fun <T : Activity> tap(from: Activity, id: Int, expected: Class<T>): T {
        from.findViewById<View>(id).performClick()
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertEquals(expected.name, intent.component!!.className)
        return Robolectric.buildActivity(expected, intent).setup().get()
    }

    @Test
    fun privacyScreensShowTheirPages() {
        flap.signIn()
        val privacy = Robolectric.buildActivity(PrivacyManagementActivity::class.java, Intent(app, PrivacyManagementActivity::class.java)).setup().get()
        val index = tap(privacy, flipboard.app.R.id.personal_information_collection, PersonalInformationCollectionActivity::class.java)

        val basic = tap(index, R.id.card_basic_info, UserBasicInformationActivity::class.java)
        assertEquals("收集情况: 收集1条", basic.findViewById<TextView>(R.id.tv_personal_info_collection_status).text.toString())
        waitUntil("the phone number from the server") { basic.findViewById<TextView>(R.id.tv_phone_content).text.toString() == "信息内容: 138****0001" }

        val usage = tap(index, R.id.card_usage_process, UsageProcessInformationActivity::class.java)
        waitUntil("the usage summary") { usage.findViewById<TextView>(R.id.tv_follow_collection_status).text.startsWith("收集情况") }

        val device = tap(index, R.id.card_device_info, DeviceInformationActivity::class.java)
        assertEquals(android.os.Build.BRAND, device.findViewById<TextView>(R.id.tv_device_brand).text.toString())

        tap(privacy, flipboard.app.R.id.permission_management, PermissionManagementActivity::class.java)
    }
}
