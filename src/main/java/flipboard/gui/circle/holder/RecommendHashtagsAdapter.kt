/*
 * Shows a list of recommended hashtags, choosing per item between two card layouts from the item's
 * layout field. Items whose layout is "v1" get RecommendHashtagItemUpdateHolder, and all others
 * get RecommendHashtagItemHolder. Binding dispatches on the holder's runtime type.
 */
package flipboard.gui.circle.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.model.HashtagStatusesResponse

class RecommendHashtagsAdapter(val itemClickListener: ((HashtagStatusesResponse.Item) -> Unit)?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Callers cannot replace the list but can change its contents, and must then notify the
     * adapter themselves.
     */
    var items: MutableList<HashtagStatusesResponse.ItemX> = ArrayList()
        private set

    companion object {
        const val TYPE_NEW = 1
        const val TYPE_NEWS = 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is RecommendHashtagItemHolder) holder.bind(item)
        if (holder is RecommendHashtagItemUpdateHolder) holder.bindData(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_NEW) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.recommend_hashtag_holder_update, parent, false)
            return RecommendHashtagItemUpdateHolder(view)
        }
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recommend_hashtag_holder, parent, false)
        return RecommendHashtagItemHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // For example, "v1" maps to TYPE_NEW (1), while null or "v2" maps to TYPE_NEWS (0).
        return if (items[position].layout == "v1") TYPE_NEW else TYPE_NEWS
    }

}
