/*
 * Shows the about screen with the version label and the current user's uid, and wires each row to
 * an action. The rows open the contact, privacy-policy and terms web pages, check for upgrades,
 * copy the uid to the clipboard, or show device details in a toast. Every click handler first
 * reports the view to Tracker. Taps on the version row go to recordClick, which keeps a short
 * history of tap times in clickTimes and opens the test settings when enough taps land close
 * together.
 */
package flipboard.activities

import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bytedance.applog.tracker.Tracker
import com.tencent.bugly.beta.Beta

import flipboard.app.FlipboardApplication
import flipboard.app.R
import flipboard.settings.SimplePreferenceBlackView
import flipboard.toolbox.AndroidUtil
import flipboard.util.ActivityUtil
import flipboard.util.getScreenHeight
import flipboard.util.getScreenWidth
import flipboard.util.showToast

class AboutActivity : FlipboardActivity() {

    @Suppress("PrivatePropertyName")
    private val CLICK_HISTORY_SIZE = 5

    @Suppress("PrivatePropertyName")
    private val CLICK_WINDOW_MILLIS = 1000L

    /**
     * Holds the uptime of the last five taps on the version row, oldest at index 0; it starts
     * zeroed and is replaced by a fresh zeroed array after each trigger.
     */
    private var clickTimes = LongArray(CLICK_HISTORY_SIZE)

    override fun getPageName(): String {
        return "about"
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(flipboard.cn.R.layout.about_screen)

        val textVersion = findViewById<TextView>(R.id.tv_flipboard_version)
        textVersion.text = FlipboardApplication.getVersionLabel()

        val user = findViewById<TextView>(R.id.tv_userid)
        user.text = flipboardManager.user.uid

        val appCompanyCopy = findViewById<SimplePreferenceBlackView>(R.id.contact_us)
        appCompanyCopy.setOnClickListener { v ->
            Tracker.onClick(v)
            startActivity(
                AgentWebViewActivity.createIntent(
                    this,
                    "https://www.company.example/business",
                    "联系我们",
                    true
                )
            )
        }

        val privacyPolicy = findViewById<SimplePreferenceBlackView>(R.id.privacy_policy)
        privacyPolicy.setOnClickListener { v ->
            Tracker.onClick(v)
            // When the config gives no privacy-policy URL, the tap is tracked but opens nothing;
            // the terms row below works the same way.
            flipboardManager.configSetting.PrivacyPolicyURLString?.let {
                startActivity(
                    AgentWebViewActivity.createIntent(
                        this,
                        it,
                        "隐私权政策",
                        true
                    )
                )
            }
        }

        val termOfUse = findViewById<SimplePreferenceBlackView>(R.id.terms_of_use)
        termOfUse.setOnClickListener { v ->
            Tracker.onClick(v)
            flipboardManager.configSetting.TermsOfUseURLString?.let {
                startActivity(
                    AgentWebViewActivity.createIntent(
                        this,
                        it,
                        "使用条款",
                        true
                    )
                )
            }
        }

        val checkUpgrade = findViewById<SimplePreferenceBlackView>(R.id.check_upgrade)
        checkUpgrade.setOnClickListener { v ->
            Tracker.onClick(v)
            Beta.checkUpgrade()
        }

        val userCopy = findViewById<RelativeLayout>(R.id.user_id_container)
        userCopy.setOnClickListener { v ->
            Tracker.onClick(v)
            AndroidUtil.copyToClipboard(this, flipboardManager.user.uid)
            showToast(this, "已复制")
        }

        val deviceInfo = findViewById<ImageView>(R.id.device_info)
        deviceInfo.setOnClickListener { v ->
            Tracker.onClick(v)
            // Produces a semicolon-separated line such as
            // "channel=…;screen.width=1080;screen.height=2340;model=…".
            val build = "channel=" + getString(flipboard.cn.R.string.channel_id) +
                ";screen.width=" + getScreenWidth() +
                ";screen.height=" + getScreenHeight() +
                ";model=" + Build.MODEL
            showToast(this, build)
        }

        val eggVersion = findViewById<RelativeLayout>(R.id.version_container)
        eggVersion.setOnClickListener { v ->
            Tracker.onClick(v)
            recordClick()
        }

        findViewById<FrameLayout>(R.id.back).setOnClickListener { v ->
            Tracker.onClick(v)
            finish()
        }
    }

    // Opens the test settings after five taps within one second.
    private fun recordClick() {
        // Shifts every timestamp one slot left, which drops the oldest, so the newest tap can take
        // the last slot.
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.size - 1)
        clickTimes[clickTimes.size - 1] = SystemClock.uptimeMillis()
        // Fires when the oldest of the five taps is at most one second old. For example, taps at
        // 100, 300, 500, 700 and 900 ms pass because 100 ≥ 900 − 1000. If the newest tap instead
        // came at 1200 ms, the check would be 100 ≥ 200 and fail.
        if (clickTimes[0] >= SystemClock.uptimeMillis() - CLICK_WINDOW_MILLIS) {
            // Clearing the history means five new taps are needed before the settings open again,
            // instead of the next single tap.
            clickTimes = LongArray(CLICK_HISTORY_SIZE)
            ActivityUtil.openTestSettings(this)
        }
    }
}
