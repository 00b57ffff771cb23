/*
 * Fills in the issue report form, sends it, and follows the dialog shown once the issue is filed.
 * Tapping Copy Link must put a browse link on the clipboard. The fields are found by their hints
 * and the send button by its label, so changing those strings breaks the lookups.
 */
package flipboard.account

import android.app.Application
import android.content.Intent
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import flipboard.activities.ReportIssueActivity
import flipboard.cn.R
import flipboard.testing.FlapStandIn
import flipboard.testing.waitUntil
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ReportIssueTest {
    @get:Rule val flap = FlapStandIn()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun reportedIssueIsFiledAndItsKeyShown() {
        val report = Robolectric.buildActivity(ReportIssueActivity::class.java, Intent(app, ReportIssueActivity::class.java)).setup().get()
        // first throws when no EditText carries this hint, so a renamed hint fails at this point.
        fun field(hint: String) = report.window.decorView.all<EditText>().first { it.hint?.toString() == hint }
        field("请输入你的邮箱").setText("linxiao@example.com")
        field("问题摘要").setText("封面故事打不开")
        field("详细描述问题").setText("点开封面后一直转圈")
        report.window.decorView.all<android.widget.Button>().first { it.text == "发送" }.performClick()
        // The dialog must both be showing and offer Copy Link; the latest dialog's texts are the
        // status on timeout.
        waitUntil("the filed issue's link dialog", status = { ShadowDialog.getLatestDialog()?.texts() }) { ShadowDialog.getLatestDialog()?.let { d -> d.isShowing && "Copy Link" in d.texts() } == true }
        ShadowDialog.getLatestDialog().window!!.decorView.all<android.widget.TextView>().first { it.text == "Copy Link" }.performClick()
        val link = app.getSystemService(android.content.ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        // Any run of upper-case letters is accepted as the key, but the number must be 1. The link
        // itself is the failure message.
        assertTrue(link, link.matches(Regex("https://issues.tracker.example/browse/[A-Z]+-1")))
    }
}
