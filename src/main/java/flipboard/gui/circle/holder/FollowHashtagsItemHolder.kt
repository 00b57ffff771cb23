/*
 * Binds one feed entry to a horizontal strip of hashtags. Each call builds a fresh
 * FollowHashtagsAdapter, copies the entry's items into it, and appends one extra entry flagged
 * isAllHashtags. It then attaches that adapter and a horizontal layout manager to the nested list.
 */
package flipboard.gui.circle.holder

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.model.HashtagStatusesResponse

class FollowHashtagsItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private lateinit var followHashtagsAdapter: FollowHashtagsAdapter

    fun bind(data : HashtagStatusesResponse.Item) {

        val recyclerView = itemView.findViewById<RecyclerView>(R.id.rv_follow_hashtags)
        val linearLayoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
        followHashtagsAdapter = FollowHashtagsAdapter()
        // The copied items keep their order from data.items. The flagged entry is always added
        // last, so n hashtags give n + 1 cells.
        followHashtagsAdapter.items.addAll(data.items)
        //添加一个候补holder用做显示所有小馆
        followHashtagsAdapter.items.add(HashtagStatusesResponse.ItemX(isAllHashtags = true))
        recyclerView.adapter = followHashtagsAdapter
        recyclerView.layoutManager = linearLayoutManager
        followHashtagsAdapter.notifyDataSetChanged()

    }

    companion object
}
