/*
 * Shows a vertical form that collects an email address for a password reset and passes it to a
 * callback the caller supplies. The init block inflates the layout into this view. onFinishInflate
 * then wires the listeners, and from that point the next-step button is enabled only while the
 * email field holds at least one character. Tapping the button clears focus, trims the text and
 * hands it to handleResetPassword. Tapping the tip text opens a dialog that offers to copy a
 * support contact.
 */
package flipboard.gui

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.bindView

import com.bytedance.applog.tracker.Tracker

import flipboard.activities.FlipboardActivity
import flipboard.cn.R
import flipboard.gui.dialog.FLAlertDialog
import flipboard.service.FlipboardManager
import flipboard.toolbox.AndroidUtil
import flipboard.util.FlipboardUtil
import flipboard.util.showToast

class PublisherForgetPasswordFormView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    /**
     * bindView resolves these lazily on first access, so they must not be touched before init has
     * inflated the layout.
     */
    private val nextStepButton: IconButton by bindView(R.id.next_step_button)
    private val emailField: TextView by bindView(R.id.edt_email)
    private val showTip: TextView by bindView(R.id.tv_show_tip)
    private val manager = FlipboardManager.instance


    /**
     * The default is a no-op, so a submit that happens before setHandleResetPassword is called is
     * silently dropped.
     */
    private var handleResetPassword: ((String) -> Unit) = { }
    fun setHandleResetPassword(value: ((String) -> Unit)) {
        handleResetPassword = value
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Listeners are attached here rather than in init because the bindView lookups need the
        // inflated children.
        setupListeners()
    }

    private fun setupListeners() {
        emailField.addTextChangedListener(object : FLTextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                nextStepButton.isEnabled = emailField.length() > 0
                if (nextStepButton.isEnabled) {
                    nextStepButton.setBackgroundResource(R.drawable.account_button_enabled)
                } else {
                    nextStepButton.setBackgroundResource(R.drawable.account_button_disabled)
                }
            }
        })
        // The button starts disabled because the watcher fires only on a text change; an empty
        // field would otherwise leave it enabled.
        nextStepButton.isEnabled = false
        nextStepButton.setOnClickListener {
            Tracker.onClick(it)
            // While the manager reports touch tracking, taps are ignored and no reset is
            // submitted.
            if (manager.isTouchTracking) return@setOnClickListener
            submitEmail()
        }
        showTip.setOnClickListener {
            Tracker.onClick(it)
            showTipDialog()
        }

        if (FlipboardUtil.isRtlLayoutForNewApi()) {
            emailField.gravity = Gravity.RIGHT
        }
    }

    private fun showTipDialog() {
        // The cast requires the hosting context to be a FlipboardActivity; any other context
        // throws ClassCastException when the tip is tapped.
        val activity = context as FlipboardActivity
        val builder = FLAlertDialog.Builder(activity)
            .setMessage("请联系小助手哦")
            .setTitle("请联系小助手重置密码。小助手微信：sample_helper_01")
        builder.setPositiveButton("复制联系方式") { dialog, which ->
            Tracker.onClick(dialog, which)
            // Copies the same contact id that the dialog title shows, then confirms with a toast.
            AndroidUtil.copyToClipboard(activity, "sample_helper_01")
            activity.showToast("已复制")
        }
        builder.setNegativeButton(activity.getString(R.string.cancel_button)) { d, which ->
            Tracker.onClick(d, which)
            d.dismiss()
        }
        activity.showAlertDialog(builder)
    }

    private fun submitEmail() {
        emailField.clearFocus()
        // Surrounding whitespace is removed before the address reaches the callback.
        val emailAddress = emailField.text.trim().toString()
        handleResetPassword(emailAddress)
    }

    init {
        // The layout is attached with attachToRoot true, so its children become direct children of
        // this vertical LinearLayout.
        orientation = LinearLayout.VERTICAL
        LayoutInflater.from(context).inflate(R.layout.publisher_forget_password_form_view, this, true)

    }
}
