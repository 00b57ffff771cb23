/*
 * Shows a hashtag item's topic list as a three-column grid nested inside the outer list. The
 * holder keeps one adapter and one spacing decoration for its whole life and reattaches them on
 * every bind. It then hands the item's list to the adapter, which passes a "cg_"-prefixed title
 * tag to each topic tile for click routing.
 */
package flipboard.gui.circle.holder

import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.bindView

import flipboard.cn.R
import flipboard.gui.recyclerutil.GridLayoutItemDecoration
import flipboard.model.HashtagStatusesResponse
import flipboard.util.dpToPx
import flipboard.util.isNotEmptyList

class SudokuSectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val gridView: RecyclerView by bindView(R.id.topic_grid)
    private val adapter = SudokuSectionAdapter()
    private val spanCount = TOPIC_SPAN_COUNT
    private val itemDecoration = GridLayoutItemDecoration(TOPIC_SPAN_COUNT, itemView.context.dpToPx(7f))

    fun bind(item: HashtagStatusesResponse.Item){
        val context = itemView.context
        gridView.layoutManager = GridLayoutManager(context, spanCount)
        gridView.adapter = adapter
        // Removing the decoration before adding it keeps exactly one copy, so repeated binds do
        // not stack the 7dp spacing.
        gridView.removeItemDecoration(itemDecoration)
        gridView.addItemDecoration(itemDecoration)
        gridView.isNestedScrollingEnabled = false
        gridView.isFocusableInTouchMode = false
        gridView.requestFocus()
        // An empty or null list replaces the previous items so a recycled holder shows no stale topics.
        if (item.data.itemList.isNotEmptyList()){
            // The tag is set only for a non-empty list; for example, the title "Travel" yields
            // "cg_Travel".
            adapter.navFrom = "cg_${item.data.title}"
            adapter.items = item.data.itemList
            adapter.notifyDataSetChanged()
        } else {
            adapter.items = item.data.itemList
            adapter.notifyDataSetChanged()
        }
    }

    companion object {
        const val TOPIC_SPAN_COUNT = 3
    }
}
