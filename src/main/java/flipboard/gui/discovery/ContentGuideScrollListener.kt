/*
 * On every scroll, calls onRecycled on the ContentGuideBaseViewHolder at the last completely
 * visible position. Once the adapter's last item is visible, it records the vertical scroll
 * offset. When the list has since scrolled more than 45dp past that point, it also notifies the
 * holder at the last visible position. scrolledOffset stays -1 until it is first recorded and is
 * never reset.
 */
package flipboard.gui.discovery

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import flipboard.gui.contentguide.ContentGuideBaseViewHolder
import flipboard.toolbox.AndroidUtil
import flipboard.util.appContext

class ContentGuideScrollListener(private val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

    /**
     * A value of -1 means the end of the list has not been reached yet.
     */
    private var scrolledOffset = -1
    private val TARGET_OFFSET by lazy {
        AndroidUtil.dpToPx(appContext, 45f)
    }

    private fun notifyHolderVisible(recyclerView: RecyclerView, position: Int) {
        val viewHolder = recyclerView.findViewHolderForLayoutPosition(position)
        if (viewHolder is ContentGuideBaseViewHolder) {
            viewHolder.onRecycled()
        }
    }

    private fun checkScrollEnd(recyclerView: RecyclerView) {
        val lastPosition = layoutManager.findLastVisibleItemPosition()
        // Applies only when the adapter's final item is visible; the adapter must be set.
        if (lastPosition == recyclerView.adapter!!.itemCount - 1) {
            if (scrolledOffset < 0) {
                scrolledOffset = recyclerView.computeVerticalScrollOffset()
            } else if (recyclerView.computeVerticalScrollOffset() - scrolledOffset > TARGET_OFFSET) {
                notifyHolderVisible(recyclerView, lastPosition)
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val lastPosition = layoutManager.findLastCompletelyVisibleItemPosition()
        // Returns early when no item is completely visible, which also skips the end check.
        if (lastPosition == RecyclerView.NO_POSITION) {
            return
        }
        notifyHolderVisible(recyclerView, lastPosition)
        checkScrollEnd(recyclerView)
    }
}
