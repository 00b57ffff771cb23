/*
 * Hosts a CircleDetailFragment for the circle id passed in the intent. While the activity is
 * alive, a registered back-pressed listener finishes it when the lifecycle monitor counts a single
 * activity.
 */
package flipboard.activities

import android.os.Bundle
import flipboard.app.ActivityLifecycleMonitor
import flipboard.gui.circle.CircleDetailFragment

/**
 * 兴趣圈详情页
 */
class CircleActivity : FlipboardActivity() {

    private val backPressedListener = object : OnBackPressedListener {
        override fun onBackPressed(): Boolean {
            // Returning true consumes the press after finishing this activity itself; returning
            // false leaves the press unhandled by this listener.
            return if (ActivityLifecycleMonitor.instance.activityCount == 1) {
                finishActivity()
                true
            } else {
                false
            }
        }
    }

    override fun getPageName(): String
        = "circle_page"

    fun getContentPadding(): Int {
        return 0
    }

    override fun isSwipeBackEnabled(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        addBackPressedListener(backPressedListener)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        setContentView(flipboard.cn.R.layout.activity_fragment)
        val circleId = intent.getStringExtra("intent_circle_id")
        val from = intent.getStringExtra("intent_nav_from")
        // Added only on a fresh start, because after recreation the fragment manager restores the
        // fragment. A null or blank id leaves the container empty.
        if (savedInstanceState == null && !circleId.isNullOrBlank()) {
            supportFragmentManager.beginTransaction().add(flipboard.cn.R.id.fragment_container, CircleDetailFragment.newInstance(circleId, from)).commitAllowingStateLoss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with addBackPressedListener in onCreate, so the listener is not kept after the
        // activity is destroyed.
        removeBackPressedListener(backPressedListener)
    }
}
