/*
 * Builds a privacy settings screen whose rows either start other activities or hand an in-app link
 * to DeepLinkRouter, and each click is first reported to the applog Tracker. Two toggle views use
 * their selected state as on/off: onCreate seeds each one from a stored boolean, and every tap
 * flips the view and writes the new state back under the same key. Below each toggle,
 * setSpannableDesc appends a blue tappable phrase that opens showAlgorithmExplanationDialog. All
 * wiring happens once in onCreate after setContentView, because every lookup needs the inflated
 * layout.
 */
package flipboard.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bytedance.applog.tracker.Tracker
import com.google.android.material.bottomsheet.BottomSheetDialog

import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.service.FlipboardManager
import flipboard.settings.SimplePreferenceBlackView
import flipboard.util.SharePreferencesUtils
import flipboard.util.visible

class PrivacyManagementActivity : FlipboardActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_management)
        val user = FlipboardManager.instance.user
        // The personal info row is revealed and given a listener only when hasNoFlipboardAccount()
        // returns false; otherwise it is left as the layout declares it.
        if (!user.hasNoFlipboardAccount()) {
            val update = findViewById<SimplePreferenceBlackView>(flipboard.app.R.id.personal_info)
            update.visible()
            update.setOnClickListener {
                Tracker.onClick(it)
                startActivity(Intent(this, UpdateAccountActivity::class.java))
            }
        }
        findViewById<SimplePreferenceBlackView>(flipboard.app.R.id.permission_management).setOnClickListener {
            Tracker.onClick(it)
            startActivity(Intent(this, PermissionManagementActivity::class.java))
        }


        // The following entries open web pages through the deep link router
        findViewById<SimplePreferenceBlackView>(flipboard.app.R.id.privacy_policy).setOnClickListener {
            Tracker.onClick(it)
            // The target page travels URL-encoded in the url query parameter of the app's own
            // scheme, so the router decides how to display it rather than this activity.
            DeepLinkRouter.instance.handleOpenHost(Uri.parse("flipboardcn://open/link?url=https%3A%2F%2Fwww.site.example%2Fprivacy"), "privacy_management", null)
        }
        
        findViewById<SimplePreferenceBlackView>(flipboard.app.R.id.sdk_page).setOnClickListener {
            Tracker.onClick(it)
            DeepLinkRouter.instance.handleOpenHost(Uri.parse("flipboardcn://open/link?url=https%3A%2F%2Fs.site.example%2Fwebpages%2Fsdk.html"), "privacy_management", null)
        }

        findViewById<SimplePreferenceBlackView>(flipboard.app.R.id.personal_information_collection).setOnClickListener {
            Tracker.onClick(it)
            startActivity(Intent(this, PersonalInformationCollectionActivity::class.java))
        }

        findViewById<SimplePreferenceBlackView>(flipboard.app.R.id.pic_page).setOnClickListener {
            Tracker.onClick(it)
            DeepLinkRouter.instance.handleOpenHost(Uri.parse("flipboardcn://open/link?url=https%3A%2F%2Fs.site.example%2Fwebpages%2Fpic.html"), "privacy_management", null)
        }
        
        findViewById<SimplePreferenceBlackView>(flipboard.app.R.id.ys_page).setOnClickListener {
            Tracker.onClick(it)
            DeepLinkRouter.instance.handleOpenHost(Uri.parse("flipboardcn://open/link?url=https%3A%2F%2Fs.site.example%2Fwebpages%2Fys.html"), "privacy_management", null)
        }

        // The toggles are plain Views, not switches: their isSelected flag is the only on/off
        // state they carry.
        val switchContentRecommendation = findViewById<View>(R.id.switch_content_recommendation)
        val switchAdRecommendation = findViewById<View>(R.id.switch_ad_recommendation)
        val tvContentDesc = findViewById<TextView>(R.id.tv_content_desc)
        val tvAdDesc = findViewById<TextView>(R.id.tv_ad_desc)
        // Starts off, with false passed as the default, until the user has turned it on; the
        // content key and the ad key are independent of each other.
        switchContentRecommendation.setSelected(
            SharePreferencesUtils.getBoolean2(
                this,
                "key_receive_personal_content",
                false
            )
        )
        switchContentRecommendation.setOnClickListener {
            Tracker.onClick(it)
            // The view is flipped first and the new value persisted after, so the stored boolean
            // always equals what the view shows after a tap; for example, selected false, then a
            // tap, saves true.
            switchContentRecommendation.setSelected(!switchContentRecommendation.isSelected)
            SharePreferencesUtils.putBoolean(
                this,
                "key_receive_personal_content",
                switchContentRecommendation.isSelected
            )
        }
        
        // Same seed-then-toggle pattern as the content switch, under its own key.
        switchAdRecommendation.setSelected(
            SharePreferencesUtils.getBoolean2(
                this,
                "key_receive_personal_advertise",
                false
            )
        )
        switchAdRecommendation.setOnClickListener {
            Tracker.onClick(it)
            switchAdRecommendation.setSelected(!switchAdRecommendation.isSelected)
            SharePreferencesUtils.putBoolean(
                this,
                "key_receive_personal_advertise",
                switchAdRecommendation.isSelected
            )
        }

        // The trailing lambda runs when the blue phrase is tapped; the dialog title repeats the
        // link phrase, while the body comes from a string resource.
        setSpannableDesc(
            tvContentDesc,
            "关闭后将无法收到个性化推荐，建议开启以看到更多感兴趣内容。",
            "内容推荐算法说明"
        ) {
            showAlgorithmExplanationDialog(
                "内容推荐算法说明",
                getString(R.string.personal_desc_content)
            )
        }
        setSpannableDesc(
            tvAdDesc,
            "关闭后仍会看到广告，但相关性会下降，建议开启以过滤更多不感兴趣的广告。",
            "广告推荐算法说明"
        ) {
            showAlgorithmExplanationDialog(
                "广告推荐算法说明",
                getString(R.string.advertising_desc_content)
            )
        }

        // The back control is a FrameLayout that simply finishes this activity.
        findViewById<FrameLayout>(flipboard.app.R.id.back_button).setOnClickListener {
            Tracker.onClick(it)
            finish()
        }
    }
    /**
     * Sets textView to mainText followed by spanText, coloring and making clickable only the
     * spanText part. The span runs from mainText.length to the end, so a 5-character main text and
     * a 4-character link give the range 5 to 9, exclusive. SPAN_EXCLUSIVE_EXCLUSIVE keeps text
     * inserted at either edge out of the span.
     */
    fun setSpannableDesc(
        textView: TextView,
        mainText: String,
        spanText: String,
        onClick: () -> Unit
    ) {
        val fullText = mainText + spanText
        val spannable = SpannableString(fullText)
        val start = mainText.length
        val end = mainText.length + spanText.length
        val blueColor = ContextCompat.getColor(this, R.color.blue)
        spannable.setSpan(
            ForegroundColorSpan(blueColor),
            start, end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The ClickableSpan only forwards to the caller's lambda, so what a tap does is decided
        // per text view by the caller.
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                onClick.invoke()
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = spannable
        // Without LinkMovementMethod the TextView would not route touches to the ClickableSpan,
        // and the phrase would not react.
        textView.movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight hides the tint that would otherwise flash over the phrase when
        // it is tapped.
        textView.highlightColor = ContextCompat.getColor(this, android.R.color.transparent)
    }

    /**
     * Builds a fresh bottom sheet on every call, so repeated taps each create a new dialog. The
     * layout is inflated with a null root, then its title and content are filled in. Each lookup
     * uses ?. so a missing id skips that step instead of throwing. Tapping outside the sheet or
     * the close icon dismisses it.
     */
    private fun showAlgorithmExplanationDialog(title: String, content: String) {
        val dialog = BottomSheetDialog(this)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_algorithm_explanation, null)
        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(true)
        view.findViewById<TextView>(R.id.tv_algorithm_title)?.text = title
        view.findViewById<TextView>(R.id.tv_algorithm_content)?.text = content
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)
        ivClose?.setOnClickListener {
            Tracker.onClick(it)
            dialog.dismiss()
        }
        dialog.show()
    }

    override fun getPageName(): String? {
        return "privacyManagement"
    }
}
