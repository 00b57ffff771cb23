/*
 * Shows a wrapped feed item view stacked above a horizontal list of similar stories, and
 * coordinates their touch handling and swipe-back state. bind builds a new adapter from the item's
 * similarItems, and setChildView attaches the upper view. Measuring sizes the list first and gives
 * the child whatever height is left; layout places the child and then the list, and records the
 * list's top-left corner. onInterceptTouchEvent uses that corner to leave touches to the list.
 * Flip state changes switch swipe-back on the hosting FlipboardActivity off and back on.
 */
package flipboard.gui.section.item

import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.bindView
import flipboard.activities.FlipboardActivity
import flipboard.app.flipping.FLViewIntf
import flipboard.cn.R
import flipboard.gui.FLViewGroup
import flipboard.gui.section.SimilarStoryRecyclerViewAdapter
import flipboard.model.FeedItem
import flipboard.service.Section

class RoundUpItemView(context: Context) : FLViewGroup(context), SectionViewHolder, FLViewIntf {
    val recyclerView: RecyclerView by bindView(R.id.similar_items_recycler_view)
    lateinit var feedItem: FeedItem
    lateinit var section: Section
    lateinit var adapter: SimilarStoryRecyclerViewAdapter
    lateinit var childViewHolder: SectionViewHolder
    lateinit var flipboardActivity: FlipboardActivity
    /**
     * Holds the previous flip state; starting at Int.MIN_VALUE means the first non-zero state does
     * not restore swipe-back.
     */
    var pageOffset = Int.MIN_VALUE
    /**
     * Set by onLayout; until the first layout both are 0, so any down or move at non-negative
     * coordinates passes the checks in onInterceptTouchEvent.
     */
    var recyclerLeft = 0
    var recyclerTop = 0

    override fun bind(section: Section, item: FeedItem) {
        this.section = section
        this.feedItem = item
        // A fresh adapter is made on every bind, so the list always reflects the latest item's
        // similarItems.
        adapter = SimilarStoryRecyclerViewAdapter(context, section, item.similarItems)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val itemSpacing = resources.getDimensionPixelSize(R.dimen.item_space)
        // The spacing is added on the first bind only; a rebind of the same view keeps it.
        if (recyclerView.itemDecorationCount == 0) recyclerView.addItemDecoration(RoundUpHorizontalSpaceItemDecoration(itemSpacing))
        recyclerView.adapter = adapter
    }

    /**
     * Only a change away from state 0 restores swipe-back: states 0 then 1 disable it and then
     * restore it, while 1 then 2 leaves it as it was.
     */
    override fun onFlipStateChanged(isFlipping: Boolean, state: Int) {
        if (state == 0) {
            flipboardActivity.setSwipeBackEnabled(false)
        } else if (pageOffset == 0) {
            flipboardActivity.restoreSwipeBack()
        }
        this.pageOffset = state
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Touches inside the recycler area are left to the horizontal list
        if (ev.actionMasked == MotionEvent.ACTION_DOWN && ev.x >= recyclerLeft && ev.y >= recyclerTop) {
            return false
        }

        // Moves use the same test, so a drag over the list is never taken over by this group's own
        // interception.
        if (ev.actionMasked == MotionEvent.ACTION_MOVE && ev.x >= recyclerLeft && ev.y >= recyclerTop) {
            return false
        }

        return super.onInterceptTouchEvent(ev)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val pl = paddingLeft
        val pr = r - l - paddingRight
        // The value returned for the child is used as the list's top, so the list sits directly
        // below it.
        val y = layoutTopAligned(childViewHolder.view, paddingTop, pl, pr, Gravity.CENTER)
        layoutTopAligned(recyclerView, y, pl, pr, Gravity.CENTER)
        // Cached for onInterceptTouchEvent, which runs between layouts.
        this.recyclerTop = recyclerView.top
        this.recyclerLeft = recyclerView.left
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(width, height)
        measureChildNoMargins(recyclerView, widthMeasureSpec, heightMeasureSpec)
        // For example, a height of 1000 and a list measuring 300 with margins leave the child an
        // exact 700 by the full width.
        val childHeightLimit = height - getMeasuredHeightWithMargins(recyclerView)
        measureChildNoMargins(
                childViewHolder.view,
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(childHeightLimit, MeasureSpec.EXACTLY)
        )
    }

    /**
     * Must be called before measure, layout or setActionClickListener, since those read the
     * lateinit childViewHolder.
     */
    fun setChildView(childViewHolder: SectionViewHolder) {
        this.childViewHolder = childViewHolder
        addView(childViewHolder.view)
    }

    init {
        init(context)
    }

    fun init(context: Context) {
        // The cast throws a ClassCastException unless the view is created with a FlipboardActivity
        // context.
        this.flipboardActivity = context as FlipboardActivity
        LayoutInflater.from(context).inflate(R.layout.item_round_up, this)
    }

    /**
     * Returning false means the requested top padding is not applied here.
     */
    override fun setTopPadding(topPadding: Int) = false

    override fun setActionClickListener(actionId: Int, onClickListener: OnClickListener) {
        childViewHolder.setActionClickListener(actionId, onClickListener)
    }

    override fun getItem(): FeedItem? {
        return feedItem
    }

    override fun getView(): RoundUpItemView {
        return this
    }

    /**
     * Adds the spacing on both sides of every item, so neighbours are 2 × spacing apart: an 8px
     * item_space gives 16px gaps and 8px at each end.
     */
    class RoundUpHorizontalSpaceItemDecoration(val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.left = spacing
            outRect.right = spacing
        }
    }
}
