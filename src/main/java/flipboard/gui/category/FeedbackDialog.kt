/*
 * A dialog with a title, a text input and two buttons: the negative button dismisses it, and the
 * positive one shows a success toast and then dismisses it. The view is inflated in onCreateView
 * and wired in onViewCreated, and the window is resized in onStart once the dialog exists.
 */
package flipboard.gui.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.fragment.app.DialogFragment

import butterknife.bindView

import com.bytedance.applog.tracker.Tracker

import flipboard.activities.FlipboardActivity
import flipboard.cn.R
import flipboard.gui.FLTextView
import flipboard.gui.FLToast
import flipboard.service.FlipboardManager
import flipboard.util.getScreenWidth

class FeedbackDialog : DialogFragment() {
    private val title: FLTextView by bindView(R.id.title)

    private val input: EditText by bindView(R.id.input)

    override fun onStart() {
        super.onStart()
        // Width is 85% of the screen, truncated; a 1080 px screen gives 918 px, and the height
        // wraps the content.
        dialog?.window?.setLayout((getScreenWidth() * 0.85).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.button_negative).setOnClickListener {
            Tracker.onClick(it)
            dismiss()
        }
        view.findViewById<View>(R.id.button_positive).setOnClickListener {
            Tracker.onClick(it)
            FLToast.showSuccessToast(activity as? FlipboardActivity, "提交成功")
            dismiss()
        }
        title.typeface = FlipboardManager.instance.boldTypeface
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_feedback, container, false)
    }

}
