/*
 * Adapter for the nested list of hashtag statuses, where items mixes HashtagStatusesResponse.Item
 * rows with a LoadMoreData marker mapped to view types 0 and 1. Post rows receive onItemExposed
 * and whether they are last; the marker row receives onLoadMore and remainingCount. Callers change
 * items and remainingCount directly and must notify the adapter themselves.
 */
package flipboard.gui.home.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.model.CircleBaseData
import flipboard.model.HashtagStatusesResponse
import flipboard.model.PostPreview
import flipboard.model.userstatus.LoadMoreData

class HashtagStatusesAdapter(
    private val onLoadMore: (() -> Unit)? = null,
    private val onItemExposed: ((HashtagStatusesResponse.Item, PostPreview) -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val items = mutableListOf<CircleBaseData>()
    /**
     * Read only when the marker row binds, so set it before notifying.
     */
    var remainingCount = 0

    /**
     * Any other CircleBaseData falls back to type 0, the post layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position] is HashtagStatusesResponse.Item)
            0
        else if (items[position] is LoadMoreData)
            1
        else 0
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == 0) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.holder_follow_hashtag_status_item, parent, false)
            viewHolder = HashtagStatusItemHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.holder_follow_card_load_more, parent, false)
            viewHolder = HashtagTagStatusLoadMoreHolder(view)
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = items[position]
        val isLastItem = position == items.size - 1
        when (holder) {
            is HashtagStatusItemHolder -> {
                // A type-0 row whose data is not an Item is left unbound.
                if (data is HashtagStatusesResponse.Item)
                    holder.bindItem(data, isLastItem, onItemExposed)
            }
            is HashtagTagStatusLoadMoreHolder -> {
                holder.bindLoadMore(onLoadMore, remainingCount)
            }
        }
    }
}
