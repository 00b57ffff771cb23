/*
 * Shows a frameless dialog asking the user to accept the community rules before publishing, with
 * an underlined link that opens the rules page in an in-app web view. With countdownEnabled on,
 * the agree button starts disabled and ticks down from countdown once per second, enabling itself
 * at zero. With it off, agree is enabled at once and cancel is hidden. Set these fields and both
 * callbacks before the view is created, because onViewCreated reads them only once.
 */
package flipboard.gui.dialog

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import flipboard.activities.AgentWebViewActivity
import flipboard.activities.FlipboardActivity
import flipboard.cn.R
import flipboard.util.runDelayed
import android.widget.TextView

class CommunityConventionFragment : FLDialogFragment() {

    /**
     * Runs after the dialog is dismissed, and only when agree is tapped while it is enabled.
     */
    var onAgree: (() -> Unit)? = null

    var onCancel: (() -> Unit)? = null

    var countdownEnabled = true
    /**
     * Seconds left; each tick lowers this field in place, so it reads 0 when the countdown ends.
     */
    var countdown = 3
    private val tv_link: TextView get() = requireView().findViewById(R.id.tv_link)
    private val tv_cancel: TextView get() = requireView().findViewById(R.id.tv_cancel)
    /**
     * Uses view? rather than requireView, so a tick that fires after the view is gone finds null
     * and only changes the counter.
     */
    private val tv_agree_publish: TextView? get() = view?.findViewById(R.id.tv_agree_publish)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FloydThemeTransparent)
        retainInstance = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tv_link.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tv_link.setOnClickListener {
            // The host activity must be a FlipboardActivity, or this cast throws.
            val flipboardActivity = activity as FlipboardActivity
            flipboardActivity.startActivity(AgentWebViewActivity.createIntent(requireContext(), "https://www.news-portal.example/community-coc",
                    "社区规范", true))
        }

        if (countdownEnabled) {
            updateButtonText()
            scheduleCountdown()
        } else {
            tv_agree_publish?.text = context?.resources?.getString(R.string.agree_and_publish)
            tv_agree_publish?.isSelected = true
            tv_cancel.visibility = View.GONE
        }

        tv_agree_publish?.setOnClickListener {
            // The button only works once the countdown has finished
            if (tv_agree_publish?.isSelected == true) {
                dismissAllowingStateLoss()
                onAgree?.invoke()
            }
        }

        tv_cancel.setOnClickListener {
            dismissAllowingStateLoss()
            onCancel?.invoke()
        }
    }

    // Ticks the countdown once per second until it reaches zero
    private fun scheduleCountdown() {
        runDelayed(1_000L) {
            countdown--
            updateButtonText()
            if (countdown > 0) {
                scheduleCountdown()
            }
        }
    }

    private fun updateButtonText() {
        if (countdown > 0) {
            // With the default of 3, the button shows 3 when opened, 2 after one second and 1
            // after two. At three seconds it switches to the agree text and is selected.
            tv_agree_publish?.text = context?.resources?.getString(R.string.i_known, countdown)
            tv_agree_publish?.isSelected = false
        } else {
            tv_agree_publish?.text = context?.resources?.getString(R.string.agree_and_publish)
            tv_agree_publish?.isSelected = true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_community_convention_dialog, container, true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
