/*
 * A full-frame view that shows the privacy text with two tappable links plus agree and disagree
 * buttons, and hands each button tap to the callback passed to the constructor. The init block
 * inflates the layout, wires everything in setupView, then turns off swipe on the host, so the
 * context must be a FlipboardActivity or the cast throws. Each link opens its configured URL in
 * AgentWebViewActivity. onTouchEvent swallows every touch so views beneath the overlay get none.
 */
package flipboard.gui.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import butterknife.bindView
import com.bytedance.applog.tracker.Tracker
import flipboard.activities.AgentWebViewActivity
import flipboard.activities.FlipboardActivity
import flipboard.cn.R
import flipboard.service.FlipboardManager
import flipboard.toolbox.AndroidUtil
import flipboard.util.LetterSpacingUtils
import flipboard.util.setViewHeight
import flipboard.util.tarRootBack
import flipboard.widget.LinkMovementMethodOverride

class PrivacyProtocolView(context: Context, val agreeClick: (() -> Unit)?, val disagreeClick: (() -> Unit)?) :
    FrameLayout(context) {

    private val tv_agree by bindView<View>(R.id.tv_agree)
    private val tv_disagree by bindView<View>(R.id.tv_disagree)
    private val tv_privacy_content by bindView<TextView>(R.id.tv_privacy_content)
    private val ll_root by bindView<View>(R.id.ll_root)

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_privacy_protocol, this, true)
        setupView()
        (context as FlipboardActivity).setSwipeEnabled(false)
    }

    @SuppressLint("SetTextI18n")
    fun setStringPartColorClick(builder: SpannableStringBuilder, str: String, partStr: String, click: (() -> Unit)?) {
        if (str.contains(partStr)) {
            val startIndex = str.indexOf(partStr)
            val endIndex = startIndex + partStr.length
            builder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // A null click still makes the span tappable; it just does nothing.
                    click?.invoke()
                }
            }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            val textColor = context.resources.getColor(R.color.black)
            builder.setSpan(
                ForegroundColorSpan(textColor),
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    fun setupView() {
        tv_agree.setOnClickListener {
            Tracker.onClick(it)
            agreeClick?.invoke()
        }
        tv_disagree.setOnClickListener {
            Tracker.onClick(it)
            disagreeClick?.invoke()
        }
        // Stops the default highlight from flashing behind a tapped span.
        tv_privacy_content.highlightColor = Color.TRANSPARENT
        //根布局高度超出屏幕高度时限制其高度
        ll_root.tarRootBack {
            if (ll_root.height > AndroidUtil.getScreenHeight()) ll_root.setViewHeight(AndroidUtil.getScreenHeight())
        }
        val str = context.resources.getString(R.string.privacy_content)
        val partPrivacy = context.resources.getString(R.string.privacy_policy)
        val partTerms = context.resources.getString(R.string.terms_of_use)

        val builder = SpannableStringBuilder()
        builder.append(str)
        //设置部分字体点击事件
        setStringPartColorClick(builder, str, partPrivacy) {
            // If no URL is configured, tapping the link does nothing.
            FlipboardManager.instance.configSetting.PrivacyPolicyURLString?.let {
                val intent = AgentWebViewActivity.createIntent(
                    context,
                    it, "隐私政策", true
                )
                // Lets startActivity launch from a Context that may not carry its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
        setStringPartColorClick(builder, str, partTerms) {
            FlipboardManager.instance.configSetting.TermsOfUseURLString?.let {
                val intent = AgentWebViewActivity.createIntent(
                    context,
                    it, "使用条款", true
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
        // Without a movement method, taps never reach the ClickableSpans.
        tv_privacy_content.movementMethod = LinkMovementMethod.getInstance()
        tv_privacy_content.setOnTouchListener(LinkMovementMethodOverride())
        // Set after both spans are applied, so the TextView receives the styled text.
        tv_privacy_content.setText(builder)
        LetterSpacingUtils.applyLetterSpacing(tv_privacy_content)
    }

    /**
     * Calls super for normal handling, but always reports the event as handled.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        super.onTouchEvent(event)
        return true
    }
}
