/*
 * A RecyclerView that calls an optional load-more callback when scrolling settles at the end of
 * its list. The scroll listener is registered once in the constructor, and the callback can be set
 * or replaced at any time after.
 */
package flipboard.gui.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class LoadMoreRecyclerView : RecyclerView {
    private var loadMoreCallback: (() -> Unit)? = null
    fun setLoadMoreCallback(value: (() -> Unit)?) {
        loadMoreCallback = value
    }

    // Asks for more items once scrolling stops with the last item visible.
    private val myScrollListener = object : OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // This throws if no layout manager is attached when scrolling goes idle.
                val layoutManager = layoutManager!!
                // GridLayoutManager extends LinearLayoutManager, so both branches call the same
                // method. Any other manager gives 0, and with childCount above zero that can never
                // pass the check below.
                val lastVisiblePosition = when (layoutManager) {
                    is GridLayoutManager -> layoutManager.findLastVisibleItemPosition()
                    is LinearLayoutManager -> layoutManager.findLastVisibleItemPosition()
                    else -> 0
                }
                // Example: with 20 items, 8 attached and last visible position 19, the callback
                // fires. If all 20 items are attached, childCount is 20, the last check fails, and
                // a short list does not keep asking for more.
                if (layoutManager.childCount > 0
                    && lastVisiblePosition >= layoutManager.itemCount - 1
                    && layoutManager.itemCount > layoutManager.childCount
                ) {
                    loadMoreCallback?.invoke()
                }
            }
        }
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        registerScrollListener()
    }

    private fun registerScrollListener() {
        addOnScrollListener(myScrollListener)
    }
}
