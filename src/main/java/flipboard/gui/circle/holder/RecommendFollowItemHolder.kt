/*
 * Binds a row holding a nested horizontal list of recommended users. Each bind builds a new
 * RecommendFollowAdapter from data.items and attaches it with a horizontal LinearLayoutManager.
 */
package flipboard.gui.circle.holder

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.model.HashtagStatusesResponse

/**
 * 关注列表推荐大V
 */
class RecommendFollowItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    lateinit var recommendFollowAdapter: RecommendFollowAdapter

    fun bind(data: HashtagStatusesResponse.Item) {
        val rv_recommend_follow = itemView.findViewById<RecyclerView>(R.id.rv_recommend_follow)
        val linearLayoutManager = LinearLayoutManager(
            itemView.context,
            LinearLayoutManager.HORIZONTAL, false
        )
        // A new adapter on each bind keeps a recycled row from showing the items of an earlier
        // bind.
        recommendFollowAdapter = RecommendFollowAdapter()
        recommendFollowAdapter.items.addAll(data.items)
        rv_recommend_follow.adapter = recommendFollowAdapter
        rv_recommend_follow.layoutManager = linearLayoutManager
        recommendFollowAdapter.notifyDataSetChanged()
    }

    companion object
}
