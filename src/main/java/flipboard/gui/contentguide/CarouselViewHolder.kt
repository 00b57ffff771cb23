/*
 * Drives an auto-advancing carousel row. bind loads the carousel's promoted items into a
 * CarouselAdapter, sizes the row from the screen width and aspect ratio, and restarts the loop.
 * The loop runs through loopHandler: loopViewPager posts a delayed page change, which then sends
 * an empty message, and handleMessage calls loopViewPager again unless paused is set. Dragging the
 * pager pauses the loop and restores normal scroll speed. Each page selection maps the position
 * back to an item index for the indicator and for impression tracking.
 */
package flipboard.gui.contentguide

import android.content.Context
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.viewpager.widget.ViewPager
import com.droidyue.carouselimagegroup.CustomDurationScroller
import flipboard.cn.R
import flipboard.model.Carousel
import flipboard.service.FLAdManager
import flipboard.util.FlipboardUtil
import flipboard.util.Log
import flipboard.util.getAppContext
import flipboard.util.isDisplayed
import pageindicatorview.AnimationType
import pageindicatorview.PageIndicatorView

class CarouselViewHolder(itemView: View, context: Context) : ContentGuideBaseViewHolder(itemView) {
    val log: Log = Log.getLog("CarouselViewHolder", FlipboardUtil.isDebug())
    private lateinit var carouselAdapter: CarouselAdapter
    private val pageIndicator: PageIndicatorView
    private lateinit var carouselViewPager: ViewPager

    private var paused = false
    private var messageWhat = 0
    /**
     * Pause between pages in ms: each advance waits animationDuration plus this, and the next
     * round is scheduled this long after the jump.
     */
    private val loopDelay = 900L
    /**
     * Duration factor given to the custom scroller while looping; a drag resets it to 1.
     */
    private val scrollSpeed = 4F
    /**
     * Set to the scroll duration of the installed scroller so the wait covers the slide; stays
     * 1000 if that install fails.
     */
    private var animationDuration = 1000L

    /**
     * Bound to the looper of the thread that builds the holder; each message it receives starts
     * the next round of the loop.
     */
    private val loopHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (!paused) {
                log.debug("start looping view pager")
                loopViewPager(carouselViewPager)
            }
        }
    }


    init {
        carouselViewPager = itemView.findViewById<ViewPager>(R.id.carousel_viewpager)
        setupViewPager(context)
        pageIndicator = itemView.findViewById<PageIndicatorView>(R.id.pageIndicatorView)
        pageIndicator.setAnimationType(AnimationType.NONE)
    }

    override fun bind(item: Any) {
        // Invalid or non-carousel items leave the row unchanged.
        if (item is Carousel && item.isValid()) {
            // Pausing first stops a pending message from re-entering the loop while the items are
            // swapped.
            pauseLooping()

            carouselAdapter.items = item.promotedList
            pageIndicator.count = carouselAdapter.items.size
            val screenWidth = getAppContext().resources.displayMetrics.widthPixels
            // Height keeps the carousel's aspect ratio across the full width; e.g. a 1080 px width
            // at ratio 2.0 gives 540 px.
            val screenHeight = (getAppContext().resources.displayMetrics.widthPixels / item.aspectRatio).toInt()
            carouselAdapter.screenWidth = screenWidth
            carouselAdapter.itemHeight = screenHeight

            itemView.post {
                val layoutParams = itemView.layoutParams
                layoutParams.width = screenWidth
                layoutParams.height = screenHeight
                itemView.layoutParams = layoutParams
            }

            // The adapter's itemHeight is set before this refresh so the rebuilt pages get the new
            // size.
            this.carouselAdapter.notifyDataSetChanged()
            startLooping()
        }
    }

    private fun setScrollSpeed(viewPager: ViewPager, multiplier: Float) {
        try {
            val viewpager = ViewPager::class.java
            // Swaps ViewPager's private scroller by reflection; any failure is printed and
            // ignored, keeping the current scroller and duration.
            val scroller = viewpager.getDeclaredField("mScroller")
            scroller.isAccessible = true
            val scroll = CustomDurationScroller(
                    viewPager.context,
                    LinearInterpolator())
            scroll.setScrollDurationFactor(multiplier)
            this.setAnimationDuration(scroll.getScrollDuration())
            scroller.set(viewPager, scroll)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun loopViewPager(pager: ViewPager) {
        if (pager.adapter != null) {
            var pageNum = pager.currentItem
            // Wraps at the adapter's count, so after the last of its 10000 pages the pager jumps
            // to 0.
            pageNum = if (pageNum < (pager.adapter!!.count - 1)) (pageNum + 1) else 0
            val toPageNum = pageNum

            loopHandler.postDelayed({
                pager.currentItem = toPageNum
                loopHandler.sendEmptyMessageDelayed(messageWhat, loopDelay)
            }, animationDuration + loopDelay)
        }

    }

    private fun startLooping() {
        paused = false
        setScrollSpeed(carouselViewPager, scrollSpeed)
        // Every start begins from page 0, wherever the pager was.
        carouselViewPager.currentItem = 0
        loopViewPager(carouselViewPager)
    }

    fun pauseLooping() {
        paused = true
        loopHandler.removeMessages(messageWhat)
    }

    /** While the page is shown the carousel turns by itself, from its first page. */
    fun enterEditMode() {
        startLooping()
    }

    fun exitEditMode() {
        pauseLooping()
    }

    private fun setAnimationDuration(duration: Long) {
        this.animationDuration = duration
        pageIndicator.setAnimationDuration(duration)
    }

    private fun setupViewPager(context: Context) {
        carouselAdapter = CarouselAdapter(context)
        carouselViewPager.adapter = carouselAdapter
        carouselViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // A user drag stops auto-advance and gives the drag the normal scroll speed;
                // looping resumes only when startLooping runs again.
                if (ViewPager.SCROLL_STATE_DRAGGING == state) {
                    pauseLooping()
                    setScrollSpeed(carouselViewPager, 1F)
                }
            }

            override fun onPageSelected(position: Int) {
                // Same remainder mapping as CarouselAdapter.getItem, so the indicator and tracking
                // match the item on screen.
                val index = position % carouselAdapter.items.size
                val impressionURLs = carouselAdapter.items[index].impressionTrackingUrls
                var shouldSendAdEvent = impressionURLs != null
                // Impressions are reported only while the indicator is on screen.
                if (shouldSendAdEvent && pageIndicator.isDisplayed()) {
                    FLAdManager.notifyTrackingUrls(impressionURLs)
                }
                pageIndicator.selection = index
            }
        })
    }

}
