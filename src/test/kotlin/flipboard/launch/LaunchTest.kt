/*
 * Drives LaunchActivity through its first-start privacy consent on the Robolectric host, building
 * it from LaunchActivity.createIntent in each test and tapping the consent controls. On normal
 * screens the protocol appears in the activity's bottom sheet, which privacyShown checks; on a
 * large screen it is read from the latest dialog instead. Tests run in name order (a, b, c), so
 * the decline runs before anything is accepted in the shared manager. Each test tears its activity
 * down through pause, stop and destroy.
 */
package flipboard.launch

import android.content.Context
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import flipboard.activities.LaunchActivity
import flipboard.activities.OnboardingEnterActivity
import flipboard.cn.R
import flipboard.service.FlipboardManager
import flipboard.testing.shownTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The launch screen on the first start: the privacy protocol, declined, then accepted (the manager lives on between the two). */
@RunWith(RobolectricTestRunner::class)
// The OAID SDK's native library that acceptance loads cannot exist on the JVM host: the host treats
// System.loadLibrary in FlipboardManager as it does in framework classes (a no-op).
@Config(instrumentedPackages = ["flipboard.service.FlipboardManager"])
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class LaunchTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Fails unless the bottom sheet is present and its content text contains the privacy_policy
     * string; returns that content view for the caller to reuse.
     */
    private fun privacyShown(launch: LaunchActivity): TextView {
        val sheet = launch.bottomSheetLayout.sheetView
        assertNotNull("the privacy protocol sheet is shown", sheet)
        val content = sheet!!.findViewById<TextView>(R.id.tv_privacy_content)
        assertTrue(content.text.toString(), content.text.contains(context.getString(R.string.privacy_policy)))
        return content
    }

    @Test
    fun a_firstStartShowsPrivacyProtocol_declineFinishes() {
        val controller = Robolectric.buildActivity(LaunchActivity::class.java, LaunchActivity.createIntent(context)).setup()
        val launch = controller.get()
        privacyShown(launch)
        // the start read the bundled dynamic strings (offline: no copy from the server)
        assertNotNull(FlipboardManager.instance.dynamicStrings)

        launch.bottomSheetLayout.sheetView!!.findViewById<android.view.View>(R.id.tv_disagree).performClick()

        assertTrue(launch.isFinishing)
        // Runs the queued main-looper work first, so the toast from the decline is shown before
        // the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("需要同意示例应用隐私政策才可继续使用"), shownTexts(ShadowToast.getLatestToast()?.view))
        // Declining must open no other screen and leave both the manager's flag and the stored
        // shown flag false.
        assertNull(shadowOf(launch).nextStartedActivity)
        assertFalse(FlipboardManager.instance.privacyAccepted)
        assertFalse(context.getSharedPreferences("share_date", 0).getBoolean("key_privacy_already_show", false))
        controller.pause().stop().destroy()
    }

    @Test
    fun b_firstStartShowsPrivacyProtocol_acceptStartsServicesAndOpensOnboarding() {
        val controller = Robolectric.buildActivity(LaunchActivity::class.java, LaunchActivity.createIntent(context)).setup()
        val launch = controller.get()
        privacyShown(launch)

        launch.bottomSheetLayout.sheetView!!.findViewById<android.view.View>(R.id.tv_agree).performClick()

        // The accept click's effects are checked before idling: privacyAccepted, the push manager
        // and the stored flag are expected at once.
        assertTrue(FlipboardManager.instance.privacyAccepted)
        assertNotNull("the push service started", FlipboardManager.instance.pushManager)
        assertTrue(context.getSharedPreferences("share_date", 0).getBoolean("key_privacy_already_show", false))
        // Closing the sheet and starting onboarding are checked only after the main looper runs
        // its queued work.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(launch.bottomSheetLayout.isSheetShowing)
        assertEquals(OnboardingEnterActivity::class.java.name, shadowOf(launch).nextStartedActivity.component?.className)
        assertTrue(launch.isFinishing)
        controller.pause().stop().destroy()
    }

    @Test
    @Config(qualifiers = "large")
    fun c_largeScreenAgreeClosesThePrivacyDialog() {
        val controller = Robolectric.buildActivity(LaunchActivity::class.java, LaunchActivity.createIntent(context)).setup()
        // With the large qualifier the protocol is read from the latest dialog, not the activity's
        // bottom sheet.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue("the privacy protocol dialog is shown", dialog.isShowing)

        dialog.findViewById<android.view.View>(R.id.tv_agree).performClick()
        // The dialog is checked as closed only after the queued main-looper work has run.
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse("agree closes the dialog", dialog.isShowing)
        controller.pause().stop().destroy()
    }
}
