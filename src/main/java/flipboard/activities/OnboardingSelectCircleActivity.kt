/*
 * Shows the circle-choosing onboarding step: a list with a header row followed by the hashtags
 * from OnboardingDataManager.onboardingData. The user's picks are held in selectedHashtags, which
 * starts from OnboardingDataManager.hashtags. The picks are passed to updateHashtags when the user
 * moves on to the confirm screen or back to the interest screen.
 */
package flipboard.activities

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.bytedance.applog.tracker.Tracker
import flipboard.app.OnboardingDataManager
import flipboard.app.R
import flipboard.model.OnboardingData
import flipboard.util.ActivityUtil
import flipboard.util.UsageEventUtils

class OnboardingSelectCircleActivity : FlipboardActivity() {
    private lateinit var adapter: OnboardingCircleAdapter
    private var selectedHashtags: MutableList<OnboardingData.Hashtag> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(flipboard.cn.R.layout.activity_onboarding_select_circle)
        setActionBarVisible(false)
        UsageEventUtils.logOnboardingCircleEnter()
        val linerLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = linerLayoutManager
        selectedHashtags = OnboardingDataManager.hashtags
        var circles = arrayListOf<flipboard.model.OnboardingCircleData>()
        // The header always takes position 0; with no onboarding data loaded, the list holds only
        // the header.
        circles.add(OnboardingData.OnboardingCircleHead())
        circles.addAll(OnboardingDataManager.onboardingData?.hashtags ?: arrayListOf())
        adapter = OnboardingCircleAdapter(circles,selectedHashtags)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter.notifyDataSetChanged()
        findViewById<TextView>(R.id.tv_next).setOnClickListener { v ->
            Tracker.onClick(v)
            // Here the confirm screen is opened before the picks are saved, the reverse of the
            // previous button's order.
            ActivityUtil.openOnboardingConfirm(this)
            OnboardingDataManager.updateHashtags(selectedHashtags)
        }
        findViewById<TextView>(R.id.tv_previous).setOnClickListener { v ->
            Tracker.onClick(v)
            OnboardingDataManager.updateHashtags(selectedHashtags)
            ActivityUtil.openOnboardingInterests(this)
        }
    }

    /**
     * Back does nothing here, so the two buttons are the way on from this screen.
     */
    override fun onBackPressed() {
    }

    override fun getPageName(): String {
        return "OnboardingSelectCircleActivity"
    }
}
