/*
 * Binds a recommended-hashtags row. Each bind builds a new RecommendHashtagsAdapter from
 * data.items and shows it in a vertical list, then shows or hides the entry that opens all
 * circles.
 */
package flipboard.gui.circle.holder

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.gui.recyclerutil.CircleChildItemDecoration
import flipboard.model.HashtagStatusesResponse
import flipboard.util.ActivityUtil

class RecommendHashtagsHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    /**
     * One instance is kept per holder so the removal in bind can find it and take it off again.
     */
    val decoration = CircleChildItemDecoration(itemView.context)

    fun bind(data: HashtagStatusesResponse.Item, onItemClick: ((HashtagStatusesResponse.Item) -> Unit)?, hideAllCircles: Boolean) {
        val rvRecommendHashtags = itemView.findViewById<RecyclerView>(R.id.rv_recommend_hashtags)
        val lytAllCircles = itemView.findViewById<LinearLayout>(R.id.lyt_all_circle)
        val context = itemView.context
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The adapter is new on each bind and gets data.items added to its own list, so no earlier
        // item's entries stay.
        val adapter = RecommendHashtagsAdapter(onItemClick)
        adapter.items.addAll(data.items)

        rvRecommendHashtags.adapter = adapter
        rvRecommendHashtags.layoutManager = layoutManager
        // Removing this same instance before adding it keeps repeated binds from stacking the
        // decoration on the list.
        rvRecommendHashtags.removeItemDecoration(decoration)
        rvRecommendHashtags.addItemDecoration(decoration)
        adapter.notifyDataSetChanged()

        lytAllCircles.visibility = if (hideAllCircles) View.GONE else View.VISIBLE
        // The listener is set even when the entry is hidden.
        lytAllCircles.setOnClickListener {
            ActivityUtil.openAllCircles(itemView.context, "community_head")
        }
    }

    companion object
}
