/*
 * Shows the first onboarding screen. On creation it logs the enter event, tagged old_user or
 * new_user from the result of RegularUserFlow.migrateLegacyUid, and checks notification settings.
 * The user can then start onboarding or skip to the main page. The companion's
 * shouldShowOnboarding uses shared preferences to decide whether onboarding applies.
 */
package flipboard.activities

import android.os.Bundle
import android.widget.TextView
import com.bytedance.applog.tracker.Tracker
import flipboard.app.FlipboardApplication
import flipboard.app.R
import flipboard.service.FlipboardManager
import flipboard.service.RegularUserFlow
import flipboard.util.ActivityUtil
import flipboard.util.FlipboardUtil
import flipboard.util.UsageEventUtils
import flipboard.util.defaultSharedPref

class OnboardingEnterActivity : FlipboardActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(flipboard.cn.R.layout.activity_onboarding_enter)
        UsageEventUtils.logOnboardingEnter(if (RegularUserFlow.migrateLegacyUid()) "old_user" else "new_user")
        FlipboardUtil.checkNotificationsEnabled(this)
        findViewById<TextView>(R.id.tv_start).setOnClickListener { v ->
            Tracker.onClick(v)
            ActivityUtil.openOnboardingPage(this, "onboarding", true, true)
        }
        findViewById<TextView>(R.id.tv_skip).setOnClickListener { v -> Tracker.onClick(v); ActivityUtil.openMainPage(this) }
    }

    override fun getPageName(): String {
        return "OnboardingEnterActivity"
    }

    companion object {

        /**
         * After a logout, only pref_should_show_onboarding counts, with a default of true;
         * otherwise first launch and first install must also hold. So a logged-out user with the
         * preference unset gets true, while a user who never logged out gets false whenever
         * isFirstLaunch is false.
         */
        fun shouldShowOnboarding(): Boolean {
            return if (defaultSharedPref.getBoolean("key_is_logout", false)) {
                defaultSharedPref.getBoolean("pref_should_show_onboarding", true)
            } else {
                FlipboardManager.sInstance.isFirstLaunch && defaultSharedPref.getBoolean("pref_should_show_onboarding", true) && FlipboardApplication.instance.isFirstInstall()
            }
        }
    }
}
