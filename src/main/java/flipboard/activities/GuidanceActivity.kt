/*
 * Shows a paged intro that advances by itself and ends with a screen switch. GuidePageAdapter
 * supplies the pages. After each page is selected, a timer is scheduled: earlier pages move
 * forward after autoAdvanceDelay, and the last image page ends the guide after lastPageDelay.
 * Landing on the trailing white page, dragging halfway onto it, or tapping skip also ends it.
 * Ending writes the preference and starts the next screen. autoAdvanceTask is the one shared slot,
 * cancelled on each selection and in onDestroy.
 */
package flipboard.activities

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.core.content.edit
import androidx.viewpager.widget.ViewPager
import app.bind.view.ext.BindExt
import com.bytedance.applog.tracker.Tracker
import flipboard.cn.R
import flipboard.service.FlipboardManager
import flipboard.util.Log
import flipboard.util.delayTimerTask
import flipboard.util.logEnabled
import flipboard.util.sharedPrefs
import java.util.TimerTask
import pageindicatorview.AnimationType
import pageindicatorview.PageIndicatorView

class GuidanceActivity : FlipboardActivity() {
    private val viewPager by BindExt<ViewPager>(R.id.view_pager)
    private val skipView by BindExt<TextView>(R.id.skip)
    private val pageIndicatorView by BindExt<PageIndicatorView>(R.id.page_indicator)
    /**
     * Holds only the latest scheduled task, so it must be cancelled before being reassigned or the
     * older task keeps running.
     */
    private var autoAdvanceTask: TimerTask? = null
    private val autoAdvanceDelay: Long = 3000 // ms

    /**
     * 最后一页停留时间
     */
    private val lastPageDelay: Long = 3000

    private val log = Log.getLog("GuidanceActivity", logEnabled)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.guidance_activity_layout)
        setSwipeBackEnabled(false)
        viewPager.adapter = GuidePageAdapter()
        // Skip ends the guide at once from any page, without waiting for the timer.
        skipView.setOnClickListener {
            Tracker.onClick(it)
            disableShowGuidance()
        }
        viewPager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            /**
             * 最后一页是白色的，p = 0.5 就是一半白色，一半背景，此时结束guidence
             */
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Ends guidance once a drag reaches halfway onto the trailing white page,
                // before it is selected.
                if (position == viewPager.adapter!!.count - 2 && positionOffset >= 0.5f && !isFinishing) {
                    // With four pages, count - 2 is 2, so a drag from page 2 reaching offset 0.5
                    // toward page 3 ends here; !isFinishing keeps repeated scroll callbacks from
                    // launching twice.
                    disableShowGuidance()
                }
            }

            override fun onPageSelected(position: Int) {
                log.debug("onPageSelected position = $position")
                // Cancelling first means a manual swipe leaves no older timer that could advance a
                // second time or end the guide from a page no longer shown.
                autoAdvanceTask?.cancel()
                // Landing on the white page (index 3 of 4) ends at once; the isFinishing check
                // skips a second launch when onPageScrolled already ended it.
                if (position == viewPager.adapter!!.count - 1) {
                    if (!isFinishing) {
                        disableShowGuidance()
                    }
                } else if (position == viewPager.adapter!!.count - 2) {
                    // On the last image page (index 2), the guide waits and then ends instead of
                    // advancing onto the white page.
                    autoAdvanceTask = delayTimerTask(lastPageDelay) {
                        runOnUiThread {
                            disableShowGuidance()
                        }
                    }
                } else {
                    // Pages 0 and 1 advance one page; the selection that follows schedules the
                    // next timer, forming the chain.
                    autoAdvanceTask = delayTimerTask(autoAdvanceDelay) {
                        gotoNextPage(this@GuidanceActivity)
                    }
                }
            }

        })
        // ViewPager does not call onPageSelected for the initial page, so page 0's first timer is
        // started here.
        viewPager.post {
            // run after ViewPager init its Adapter
            autoAdvanceTask = delayTimerTask(autoAdvanceDelay) { gotoNextPage(this@GuidanceActivity) }
        }
        pageIndicatorView.setViewPager(viewPager)
        // the trailing white page gets no indicator dot
        pageIndicatorView.setCount(viewPager.adapter!!.count - 1)
        pageIndicatorView.setAnimationType(AnimationType.SCALE)
    }

    private fun disableShowGuidance() {
        log.debug("disableShowGuidance")
        // The false value under showGuidancePrefKey is what keeps the guide from showing again.
        sharedPrefs().edit {
            putBoolean(showGuidancePrefKey, false)
        }
        // The TAB root style goes to LaunchActivity; any other style goes to
        // ChinaFirstRunActivity.
        startActivity(
            if (FlipboardManager.instance.getRootScreenStyle() == FlipboardManager.RootScreenStyle.TAB)
                Intent(this, LaunchActivity::class.java)
            else
                Intent(this, ChinaFirstRunActivity::class.java))
        overridePendingTransition(R.anim.fade_in, R.anim.twitter_scale_out)
        finish()
    }

    override fun getPageName(): String {
        return "GuidanceActivity"
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending timer from driving the pager after destruction.
        autoAdvanceTask?.cancel()
        releaseResources()
    }

    /** Detaches this activity's page listener and the indicator from the pager. */
    private fun releaseResources() {
        viewPager.clearOnPageChangeListeners()
    }

    companion object {
        var showGuidancePrefKey = "pref_show_guidance"
        /**
         * Reads currentItem when called; for example, page 1 of 4 moves to 2, while on the last
         * page (currentItem + 1 == count) it does nothing.
         */
        fun gotoNextPage(activity: GuidanceActivity) {
            val currentItem = activity.viewPager.currentItem
            if (currentItem + 1 < activity.viewPager.adapter!!.count) {
                activity.runOnUiThread { activity.viewPager.setCurrentItem(currentItem + 1, true) }
            }
        }
    }
}
