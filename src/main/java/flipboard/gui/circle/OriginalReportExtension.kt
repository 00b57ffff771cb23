/*
 * Shows a confirmation dialog with a free-text reason field and, when the report button is
 * pressed, sends a flag report for the status id through FlapClient. The result is shown as a
 * toast. showOriginalDialog is the public entry point and calls the private sendOriginalReport.
 * Both cast the receiver Context to FlipboardActivity, so calling them from any other Context
 * throws ClassCastException.
 */
package flipboard.gui.circle

import android.content.Context
import android.content.DialogInterface
import android.widget.EditText
import android.widget.FrameLayout

import androidx.appcompat.app.AlertDialog

import com.bytedance.applog.tracker.Tracker

import flipboard.activities.FlipboardActivity
import flipboard.cn.R
import flipboard.gui.FLToast
import flipboard.service.FlapClient

/**
 * 举报原创内容
 */
private fun Context.sendOriginalReport(statusId: String, reason: String) {
    val activity = this as FlipboardActivity
    // The flag argument is always true here. The error callback shows the same failure toast as an
    // unsuccessful response, so a network error and a rejected report look the same to the user.
    FlapClient.reportUserStatusFlagged(statusId, true, reason).subscribe({
        if (it.success) {
            FLToast.showSuccessToast(activity, "举报成功，感谢你的反馈")
        } else {
            FLToast.showFailureToast(activity, "举报失败，请稍后重试")
        }
    }, {
        FLToast.showFailureToast(activity, "举报失败，请稍后重试")
    })
}

/**
 * 显示原创内容确认对话框
 */
fun Context.showOriginalDialog(statusId: String) {
    val activity = this as FlipboardActivity
    val frameLayout = FrameLayout(activity)
    val editText = EditText(activity).apply {
        hint = "举报理由："
    }
    frameLayout.addView(editText)
    frameLayout.setPadding(60, 0, 60, 0)
    val builder = AlertDialog.Builder(activity).apply {
        setTitle("提示")
        setMessage(R.string.dialog_original_content)
        setView(frameLayout)
    }
    builder.setPositiveButton(R.string.dialog_original_button_report, DialogInterface.OnClickListener { dialog, which ->
        Tracker.onClick(dialog, which)
        // The reason is read when the button is clicked, not when the dialog is built; an empty
        // field sends an empty string.
        activity.sendOriginalReport(statusId, editText.text.toString())
    })
    builder.setNegativeButton(R.string.dialog_original_button_cancel, DialogInterface.OnClickListener { dialog, which ->
        Tracker.onClick(dialog, which)
    })
    builder.show()
    // Focus is requested after show() so the field is active once the dialog is on screen.
    editText.requestFocus()
}
