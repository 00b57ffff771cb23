/*
 * Shows avatar children as an overlapping horizontal row and, on a timer, slides the row right by
 * one slot while a new avatar enters under it at the left and the rightmost avatar fades out.
 * onMeasure derives the child width and the view width, and onLayout places the row at fraction 0
 * and schedules the loop. The loop alternates a handler delay of postDelayTime with a 600 ms
 * animator whose updates call scrollByFraction. fistViewItem rotates backwards after each slide.
 * Attaching starts the schedule, and detaching cancels both the handler and the animator.
 */
package flipboard.gui.view.avaterautoscrollview

import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import flipboard.app.FlipboardApplication
import flipboard.toolbox.AndroidUtil

/**
 * <pre>
 * desc   : avatar的自动滚动控件
</pre> *
 */
class AvatarAutoScrollView : RelativeLayout {
    var oneChildWidth   //单个子view的宽度
            = 0
    /**
     * Index of the child drawn leftmost. After each finished slide it is decremented, wrapping to
     * childCount - 1.
     */
    var fistViewItem //滚动过程中，第一个子view的位置
            = 0
    private var animator: ValueAnimator? = null
    val mHandler = Handler()
    var showItemNum = 4   //需要显示的元素个数

    //左边view向左偏移值，也就是左边的view要和右边item重叠值
    var leftOffsetNum = AndroidUtil.dpToPx(FlipboardApplication.instance, 5f)
    var postDelayTime: Long = 2000 //动画执行间隔,默认等待2000ms后执行下次动画

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    var canShowAnimator = true
        set(canShowAnimator) {
            field = canShowAnimator
            // requestLayout leads to onLayout, which lays out again and reschedules, and a new
            // slide is posted only while this flag is true.
            requestLayout()
        }

    /**
     * Child just before fistViewItem, taken cyclically. For example, with 6 children and
     * fistViewItem 0 it is child 5, which becomes the next first item.
     */
    private fun getLastItem(): View? {
        if (childCount > 0) {
            val i = fistViewItem - 1
            return if (i < 0) {
                getChildAt(childCount - 1)
            } else {
                getChildAt(i)
            }
        }
        return null
    }

    /**
     * Collects up to showItemNum children starting at fistViewItem and wrapping to index 0. It
     * returns fewer when there are fewer children.
     */
    private fun getSortedShowItemList(): ArrayList<View> {
        val viewList = ArrayList<View>()
        for (index in fistViewItem until childCount) {
            viewList.add(getChildAt(index))
            if (viewList.size >= showItemNum) {
                return viewList
            }
        }
        for (index in 0 until fistViewItem) {
            viewList.add(getChildAt(index))
            if (viewList.size >= showItemNum) {
                return viewList
            }
        }
        return viewList
    }


    /**
     * 滚动移动
     *
     * @param percent 0-1
     */
    fun scrollByFraction(percent: Float) {
        //层叠累积的偏移值
        val foldOffset = (((oneChildWidth - leftOffsetNum) * percent).toInt())
        val viewList = getSortedShowItemList()
        val lastItem = getLastItem()
        // Every child is first collapsed to an empty rect, so a child that is neither shown nor
        // incoming stays invisible.
        for (i in 0 until childCount) {
            val childAt = getChildAt(i)
            childAt?.apply {
                alpha = 1f
                layout(0, 0, 0, 0)
            }

        }
        viewList.forEachIndexed { index, view ->

            val foldLeftViewMargin = (oneChildWidth - leftOffsetNum) * index
            // Each slot step is oneChildWidth - leftOffsetNum. For example, with width 40, offset
            // 5, index 2 and percent 0.5, the step is 35 and left = 17 + 70 = 87.
            val left = foldOffset + foldLeftViewMargin
            // z grows with index, so each item draws over the one to its left.
            view?.z = index.toFloat()
            if (index == viewList.size - 1) {
                // The rightmost item fades out as it leaves the row.
                view?.alpha = 1 - percent
            }
            layoutItem(view, left)
        }
        if (canShowAnimator && childCount > showItemNum) {
            // The incoming item sits under the others at left 0 while the row slides right, and is
            // only placed while animation is enabled and it is not already among the shown items.
            lastItem?.z = -1f
            layoutItem(lastItem, 0)
        }
    }

    fun layoutItem(view: View?, left: Int) {
        view?.layout(
                left,
                0,
                left + (view?.measuredWidth ?: 0),
                (view?.measuredHeight ?: 0)
        )
    }

    fun startScrollAnimation() {
        if (animator == null) {
            // Only animatedFraction is read, so the 0..100 int values themselves do not matter.
            animator = ValueAnimator.ofInt(0, 100)
            animator!!.duration = 600
            animator!!.repeatCount = 0
            animator!!.addUpdateListener { animation ->
                val percent = animation.animatedFraction
                scrollByFraction(percent)
                if (percent >= 1) {
                    fistViewItem--
                    if (fistViewItem < 0) {
                        fistViewItem = childCount - 1
                    }
                    scheduleNextScroll()
                }
            }
        }
        // The same animator and listener are reused, and start replays the animation from fraction
        // 0.
        animator!!.start()

    }

    /**
     * 延迟postDelayTime后启动滚动，一般在滚动动画停止后执行该方法
     */
    fun scheduleNextScroll() {
        // Clearing earlier posts keeps at most one pending start, even though every layout pass
        // calls this method.
        mHandler.removeCallbacksAndMessages(null)
        if (canShowAnimator) {
            mHandler.postDelayed(object : Runnable {
                override fun run() {
                    startScrollAnimation()
                }
            }, postDelayTime)
        }
    }

    fun stopScrollAnimation() {
        try {
            mHandler.removeCallbacksAndMessages(null)
            if (animator != null) {
                animator!!.cancel()
            }
            // Dropping the animator makes the next start build a fresh one.
            animator = null
        } catch (tx: Throwable) {

        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        scheduleNextScroll()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopScrollAnimation()
    }


    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (childCount > 0) {
            // The given bounds are ignored. Fraction 0 puts the shown list flush from left 0 with
            // no fading.
            scrollByFraction(0f)
            scheduleNextScroll()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (childCount > 0) {
            oneChildWidth = getChildAt(0).measuredWidth
        }
        // Room for showItemNum slots plus one step of slide. For example, width 40, 4 items and
        // offset 5 give 40*5 - 5*4 = 180, which is the right edge of the last item at fraction 1.
        setMeasuredDimension(oneChildWidth * (showItemNum + 1) - leftOffsetNum * showItemNum, measuredHeight)
    }

    companion object
}
