/*
 * Binds the followed-hashtags section, which holds a vertical nested list and an "all circles"
 * link. Each bind creates a new FollowingHashtagsAdapter from the entry's items and sets a new
 * layout manager, so the nested list shows only the latest entry.
 */
package flipboard.gui.circle.holder

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import flipboard.cn.R
import flipboard.gui.recyclerutil.CircleChildItemDecoration
import flipboard.model.HashtagStatusesResponse
import flipboard.util.ActivityUtil

class FollowingHashtagsHolder(itemView : View): RecyclerView.ViewHolder(itemView){

    /**
     * The holder creates one decoration instance once. Rebinding can then find and remove that
     * same instance.
     */
    private val itemDecoration = CircleChildItemDecoration(itemView.context)
    private lateinit var followingHashtagsAdapter : FollowingHashtagsAdapter

    fun bind(data : HashtagStatusesResponse.Item){


        val recyclerView = itemView.findViewById<RecyclerView>(R.id.rv_following_hashtags)
        val lytAllCircle = itemView.findViewById<LinearLayout>(R.id.lyt_all_circle)
        val linearLayoutManager = LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)
        followingHashtagsAdapter = FollowingHashtagsAdapter()
        followingHashtagsAdapter.items.addAll(data.items)
        recyclerView.adapter = followingHashtagsAdapter
        recyclerView.layoutManager = linearLayoutManager
        // The decoration is removed before it is added, so only one copy is registered. Adding it
        // alone on every rebind would register it again each time.
        recyclerView.removeItemDecoration(itemDecoration)
        recyclerView.addItemDecoration(itemDecoration)
        followingHashtagsAdapter.notifyDataSetChanged()
        // The link opens the all-circles screen with the source tag "community_head", whatever
        // items were bound.
        lytAllCircle.setOnClickListener {view->
            Tracker.onClick(view)
            ActivityUtil.openAllCircles(itemView.context, "community_head")
        }
    }

    companion object
}
