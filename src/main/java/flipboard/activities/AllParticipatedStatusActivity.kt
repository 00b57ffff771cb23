/*
 * Shows the current user's participated discussions by placing a MyCircleListFragment for the
 * user's uid in fragment_container, and logs the feed entry. The close view finishes the activity.
 */
package flipboard.activities

import android.os.Bundle

import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R
import flipboard.gui.circle.MyCircleListFragment
import flipboard.service.FlipboardManager
import flipboard.util.UsageEventUtils


class AllParticipatedStatusActivity : FlipboardActivity() {
    private val MINECRAFT: android.view.View get() = findViewById(R.id.MINECRAFT)

    override fun getPageName(): String {
        return "AllParticipatedStatusActivity"
    }

    override fun getStatusBarColor(): Int {
        return resources.getColor(R.color.color_F7F7F7)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_participated_status)
        UsageEventUtils.logDiscussionFeedEnter()
        MINECRAFT.setOnClickListener { v ->
            Tracker.onClick(v)
            finish()
        }
        val flipboardManager = FlipboardManager.instance
        val uid = flipboardManager.user.uid
        val fragment = MyCircleListFragment.newInstance(uid, "participatedStatusFragment")
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the one it already holds.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commitAllowingStateLoss()
        }
    }
}
