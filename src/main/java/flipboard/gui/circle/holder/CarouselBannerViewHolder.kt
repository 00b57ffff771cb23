/*
 * Runs a promoted-item carousel whose ViewPager advances by itself. bind wires the pager, adapter
 * and indicator, then startAutoScroll swaps in a slower scroller, resets to page 0 and posts a
 * page change. Each change sends a message, and while not paused the handler schedules the next
 * change, so the loop continues until pause. Dragging pauses the loop and restores the normal
 * scroll speed. Page selection moves the indicator and reports impressions. All of these parts
 * share paused, messageWhat and the scroller-derived animationDuration.
 */
package flipboard.gui.circle.holder

import android.content.Context
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.droidyue.carouselimagegroup.CustomDurationScroller
import flipboard.cn.R
import flipboard.gui.contentguide.CarouselAdapter
import flipboard.model.CarouselItem
import flipboard.model.HashtagStatusesResponse
import flipboard.service.FLAdManager
import flipboard.util.appContext
import flipboard.util.dpToPx
import flipboard.util.isVisibleOnScreen
import pageindicatorview.AnimationType
import pageindicatorview.PageIndicatorView

class CarouselBannerViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * The lateinit views are assigned in bind. The handler, the listener and setAnimationDuration
     * read them, so nothing else may run before bind.
     */
    private lateinit var carouselViewPager: ViewPager
    private lateinit var pageIndicator: PageIndicatorView
    private var paused = false
    /**
     * This is replaced by the scroller's duration each time replaceScroller succeeds in building
     * one.
     */
    private var animationDuration = 1000L //default 1000
    private val autoScrollInterval = 900L
    private var messageWhat = 0
    private lateinit var carouselAdapter: CarouselAdapter
    /**
     * This is the duration factor for auto-scrolling. Manual drags switch to 1.0.
     */
    private val scrollSpeed = 4F


    // Swaps ViewPager's private scroller for one with a scaled scroll duration
    private fun replaceScroller(pager: ViewPager, durationScale: Float) {
        // The field is reached by name through reflection. Any failure is only printed, and the
        // pager keeps its current scroller.
        try {
            val viewPagerClass = ViewPager::class.java
            val scroller = viewPagerClass.getDeclaredField("mScroller")
            scroller.isAccessible = true
            val customDurationScroller = CustomDurationScroller(pager.context, LinearInterpolator())
            customDurationScroller.setScrollDurationFactor(durationScale)
            setAnimationDuration(customDurationScroller.getScrollDuration())
            scroller[pager] = customDurationScroller
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The page after the last one wraps to 0, so 3 pages cycle 0,1,2,0. The move waits interval
     * plus animation time, and the follow-up message waits one more interval. With the default
     * 1000 ms animation, one cycle takes at least 2800 ms.
     */
    fun scheduleNextPage(pager: ViewPager) {
        if (pager.adapter != null) {
            val currentPage = pager.currentItem
            val nextPage = if (currentPage < pager.adapter!!.count - 1) currentPage + 1 else 0
            val runnable = Runnable {
                pager.setCurrentItem(nextPage)
                handler.sendEmptyMessageDelayed(messageWhat, autoScrollInterval)
            }
            handler.postDelayed(runnable, autoScrollInterval + animationDuration)
        }
    }

    /**
     * Every message restarts scheduleNextPage unless paused is set. Because pause clears these
     * messages, the loop stops there.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (!paused) {
                scheduleNextPage(carouselViewPager)
            }
        }
    }

    fun bind(item: HashtagStatusesResponse.Item) {
        carouselViewPager = itemView.findViewById(R.id.carousel_viewpager)
        initAdapter(itemView.context)
        pageIndicator = itemView.findViewById(R.id.pageIndicatorView)
        pageIndicator.setAnimationType(AnimationType.NONE)
        // This stops any loop left from an earlier binding before the items change.
        pause()
        carouselAdapter.items = item.data.promotedList
        pageIndicator.setCount(carouselAdapter.items.size)
        val screenWidth = appContext.getResources().getDisplayMetrics().widthPixels
        val imageHeight = dpToPx(itemView.context, 200F)
        carouselAdapter.screenWidth = screenWidth
        carouselAdapter.itemHeight = imageHeight

        // The size is applied in a posted runnable, so it takes effect after the current pass
        // instead of inside bind.
        val adapterItemRunnable = Runnable {
            val layoutParams: ViewGroup.LayoutParams = itemView.getLayoutParams()
            layoutParams.width = screenWidth
            layoutParams.height = imageHeight
            itemView.setLayoutParams(layoutParams)
        }
        itemView.post(adapterItemRunnable)

        carouselAdapter.notifyDataSetChanged()
        startAutoScroll()
    }


    /**
     * This clears paused first. Otherwise the handler would ignore the message the first page
     * change sends.
     */
    fun startAutoScroll() {
        paused = false
        replaceScroller(carouselViewPager, scrollSpeed)
        carouselViewPager.currentItem = 0
        scheduleNextPage(carouselViewPager)
    }


    fun setAnimationDuration(duration: Long) {
        animationDuration = duration
        pageIndicator.setAnimationDuration(duration)
    }

    fun initAdapter(context: Context) {
        carouselAdapter = CarouselAdapter(context)
        carouselViewPager.adapter = carouselAdapter
        // Clearing the listeners first keeps repeated binds from stacking duplicate listeners.
        carouselViewPager.clearOnPageChangeListeners()
        carouselViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // A user drag stops auto-scrolling for good. Only the next bind starts it again.
                if (ViewPager.SCROLL_STATE_DRAGGING == state) {
                    pause()
                    replaceScroller(carouselViewPager, 1.0F)
                }
            }

            override fun onPageSelected(position: Int) {
                // The position is folded into the item range, so with 3 items position 4 maps to
                // index 1.
                val index = position % carouselAdapter.items.size
                val item: CarouselItem = carouselAdapter.items[index]
                val impressionTrackingUrls = item.impressionTrackingUrls
                // Impressions are reported only if the item has tracking URLs and the indicator is
                // visible on screen.
                if (impressionTrackingUrls != null && isVisibleOnScreen(pageIndicator)) {
                    FLAdManager.trackImpressionUrls(impressionTrackingUrls)
                }
                pageIndicator.setSelection(index)

            }
        })
    }


    fun pause() {
        paused = true
        handler.removeMessages(messageWhat)
    }


    companion object {

    }
}
