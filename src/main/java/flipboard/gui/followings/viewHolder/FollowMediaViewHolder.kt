/*
 * Binds one category block of the followings screen: a title, a divider and a nested vertical
 * list. Each bind builds a fresh FollowMediaListAdapter and layout manager. It fills the adapter
 * with the category's publishers and then its topics, and attaches both to the inner RecyclerView.
 */
package flipboard.gui.followings.viewHolder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.model.ProfileSection
import flipboard.model.ProfileSectionCategory
import flipboard.util.hasItems

class FollowMediaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private lateinit var followMediaListAdapter: FollowMediaListAdapter

    fun bind(data: ProfileSectionCategory, list: List<ProfileSectionCategory>, position: Int) {
        val rvMedia = itemView.findViewById<RecyclerView>(R.id.rv_media)
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
        val viewLine = itemView.findViewById<View>(R.id.view_line)
        // Only the last category drops the divider. With three categories, position 2 hides it.
        if (position == list.size - 1) {
            viewLine.visibility = View.GONE
        } else {
            viewLine.visibility = View.VISIBLE
        }

        tvTitle.text = data.title
        val context = itemView.context
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val remoteData: MutableList<ProfileSection> = mutableListOf()
        followMediaListAdapter = FollowMediaListAdapter()

        // Publishers come before topics. A group that hasItems rejects is skipped, so a category
        // with neither group shows an empty list.
        if (hasItems(data.publishers)) {
            remoteData.addAll(data.publishers!!)
        }
        if (hasItems(data.topics)) {
            remoteData.addAll(data.topics!!)
        }
        followMediaListAdapter.sections.addAll(remoteData)
        rvMedia.adapter = followMediaListAdapter
        rvMedia.layoutManager = layoutManager
        followMediaListAdapter.notifyDataSetChanged()
    }

    companion object {
    }
}
