/*
 * Adapter for the vertical list of followed hashtags. For each item it picks one of two row
 * layouts from the item's layout string and hands binding to the matching holder. Callers fill the
 * items list directly and must notify the adapter afterwards.
 */
package flipboard.gui.circle.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.model.HashtagStatusesResponse

internal class FollowingHashtagsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items: MutableList<HashtagStatusesResponse.ItemX> = ArrayList()

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Only the exact value "v1" gives type 1, the row with a description and badge. Any other
     * value gives type 0, the plain row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position].layout == "v1") {
            1
        } else {
            0
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 1) {
            return FollowingHashtagItemUpdateHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.following_hashtag_holder_update, viewGroup, false))
        }
        return FollowingHashtagItemHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.following_hashtag_holder, viewGroup, false))
    }

    /**
     * Binding is chosen by the holder's class, which onCreateViewHolder fixed from the view type.
     * At most one of the two checks can match.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is FollowingHashtagItemHolder) {
            holder.bind(item)
        }
        if (holder is FollowingHashtagItemUpdateHolder) {
            holder.bind(item)
        }
    }

    companion object
}
