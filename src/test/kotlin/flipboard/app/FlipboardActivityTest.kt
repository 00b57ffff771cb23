/*
 * Opens the personal-information page under Robolectric and follows its device-information card.
 * It checks that the page registers as the manager's current, running activity, that the next
 * screen shows the access count one higher than before, and that its back control finishes it.
 */
package flipboard.app

import android.view.View
import android.widget.TextView
import flipboard.activities.DeviceInformationActivity
import flipboard.activities.PersonalInformationCollectionActivity
import flipboard.cn.R
import flipboard.service.FlipboardManager
import flipboard.service.getDeviceInfoAccessCount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FlipboardActivityTest {

    @Test
    fun personalInformationPageStartsAndOpensDeviceInformation() {
        // The privacy settings open this page (PrivacyManagementActivity); each opening counts as a read.
        val before = getDeviceInfoAccessCount()
        // setup() takes the page through resume, and by that point it must be the running current
        // activity.
        val page = Robolectric.buildActivity(PersonalInformationCollectionActivity::class.java).setup().get()
        assertSame("the running FlipboardActivity is the manager's current one", page, FlipboardManager.instance.currentActivity)
        assertTrue(page.isRunning)

        page.findViewById<View>(R.id.card_device_info).performClick()
        val next = shadowOf(page).nextStartedActivity
        assertEquals(DeviceInformationActivity::class.java.name, next.component!!.className)
        val device = Robolectric.buildActivity(DeviceInformationActivity::class.java, next).setup().get()
        // Opening the device screen adds one read, so a count of 3 before the test shows as 获取4次.
        assertEquals("获取${before + 1}次", device.findViewById<TextView>(R.id.tv_access_count).text.toString())

        // The click goes to the back control's wrapper view, not the icon inside it, and that
        // alone finishes the screen.
        device.findViewById<View>(R.id.btn_back_click_wrapper).performClick()
        assertTrue(device.isFinishing)
    }
}
