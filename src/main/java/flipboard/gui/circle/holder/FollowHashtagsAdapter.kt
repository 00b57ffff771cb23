/*
 * Adapter for followed hashtags that the caller fills through the items list. Every row is a
 * HashtagItemHolder inflated from item_hashtag. Its bind receives the entry, its position and the
 * current list size.
 */
package flipboard.gui.circle.holder

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.model.HashtagStatusesResponse

/**
 * 我关注的圈子
 */
class FollowHashtagsAdapter :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Callers can replace or mutate this list, but the adapter never calls notify for changes.
     */
    var items: MutableList<HashtagStatusesResponse.ItemX> = ArrayList()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = items[position]
        // Holders of other types are skipped silently, although this adapter creates only
        // HashtagItemHolder.
        if (holder is HashtagItemHolder) {
            holder.bind(data, position, items.size)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            HashtagItemHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_hashtag, viewGroup, false))
}
