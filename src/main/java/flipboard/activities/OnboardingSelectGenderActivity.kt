/*
 * Runs the gender step of onboarding. It starts loading onboarding data and marks in preferences
 * that onboarding was entered. Each of the three buttons opens the interest screen and records a
 * step value in OnboardingDataManager, and Back does nothing.
 */
package flipboard.activities

import android.os.Bundle
import android.widget.TextView
import com.bytedance.applog.tracker.Tracker
import flipboard.app.OnboardingDataManager
import flipboard.app.R
import flipboard.service.FlapClient
import flipboard.util.ActivityUtil
import flipboard.util.SharePreferencesUtils
import flipboard.util.UsageEventUtils

class OnboardingSelectGenderActivity : FlipboardActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(flipboard.cn.R.layout.activity_onboarding_select_gender)
        // The enter event is logged only when the intent_is_from_select_interest extra is absent
        // or false.
        if(!intent.getBooleanExtra("intent_is_from_select_interest", false)) {
            UsageEventUtils.logOnboardingGenderEnter()
        }
        requestOnboardingData()

        setActionBarVisible(false)
        SharePreferencesUtils.putBoolean(this, "key_is_into_onboarding", true)
        findViewById<TextView>(R.id.tv_female).setOnClickListener { v ->
            Tracker.onClick(v)
            ActivityUtil.openOnboardingInterests(this)
            // Female, male and secret store 2, 1 and 0; the value is set after the next screen is
            // asked to open.
            OnboardingDataManager.onboardingStep = 2
        }
        findViewById<TextView>(R.id.tv_male).setOnClickListener { v ->
            Tracker.onClick(v)
            ActivityUtil.openOnboardingInterests(this)
            OnboardingDataManager.onboardingStep = 1
        }
        findViewById<TextView>(R.id.tv_secret).setOnClickListener { v ->
            Tracker.onClick(v)
            ActivityUtil.openOnboardingInterests(this)
            OnboardingDataManager.onboardingStep = 0
        }
    }

    /**
     * Stores a non-null result with updateOnboardingData; errors are only printed, leaving the
     * stored data as it was.
     */
    fun requestOnboardingData() {
        FlapClient.getOnboardingData().subscribe({onboardingData ->
            onboardingData?.let {
                OnboardingDataManager.updateOnboardingData(onboardingData)
            }
        },{it.printStackTrace()})
    }

    override fun onBackPressed() {
    }

    override fun getPageName(): String {
        return "OnboardingSelectGenderActivity"
    }
}
