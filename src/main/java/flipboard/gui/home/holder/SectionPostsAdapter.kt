/*
 * Backs a list that mixes post rows with load-more footer rows, choosing the row type from each
 * entry's class. items and remainingCount are public, and the adapter issues no notify calls, so
 * whoever changes them must refresh the list.
 */
package flipboard.gui.home.holder

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import flipboard.model.CircleBaseData
import flipboard.model.HashtagStatusesResponse
import flipboard.model.userstatus.LoadMoreData

import java.util.ArrayList

class SectionPostsAdapter(
        private val onLoadMore: (() -> Unit)? = null,
        private val onItemClick: ((HashtagStatusesResponse.Item) -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var remainingCount: Int = 0
    var items: MutableList<CircleBaseData> = ArrayList()

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        // Only a LoadMoreData that is not also a post item becomes type 1; every other entry,
        // including other CircleBaseData types, is type 0.
        if (item !is HashtagStatusesResponse.Item && item is LoadMoreData) {
            return 1
        }
        return 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // With three items, position 2 is last, so that row hides its divider.
        val isLast = position == items.size - 1
        if (holder is SectionPostItemHolder && item is HashtagStatusesResponse.Item) {
            holder.onBindViewHolder(item, isLast, onItemClick)
        } else if (holder is SectionPostLoadMoreHolder) {
            // The footer ignores its own entry and shows the adapter-wide remainingCount instead.
            holder.onBindViewHolder(onLoadMore, remainingCount)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than 0 inflates the footer.
        return if (viewType == 0) {
            SectionPostItemHolder(LayoutInflater.from(viewGroup.context)
                    .inflate(SectionPostItemHolder.layoutId, viewGroup, false))
        } else {
            SectionPostLoadMoreHolder(LayoutInflater.from(viewGroup.context)
                    .inflate(SectionPostLoadMoreHolder.layoutId, viewGroup, false))
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    companion object
}
