/*
 * Shows a list of ProfileSection entries as follow rows. The owning holder fills sections, and
 * each bind marks the entry as followed before handing it and its position to a MediaItemHolder.
 */
package flipboard.gui.followings.viewHolder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.model.ProfileSection

class FollowMediaListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var sections: MutableList<ProfileSection> = mutableListOf()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = sections[position]
        if (holder is MediaItemHolder) {
            // This sets the flag on the list's own object, so it stays true after the row scrolls
            // away.
            data.isFollowing = true
            holder.onBindViewHolder(data, position)
        }
    }

    override fun getItemCount(): Int {
        return sections.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MediaItemHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.holder_follow_media_item, viewGroup, false))
    }
}
