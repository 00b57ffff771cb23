/*
 * Binds a mutable list of ProfileSectionCategory entries to FollowMediaViewHolder rows inflated
 * from holder_follow_section_media. Each holder also receives the whole list and its own position,
 * not just its section.
 */
package flipboard.gui.followings

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.gui.followings.viewHolder.FollowMediaViewHolder
import flipboard.model.ProfileSectionCategory

class FollowMediaAdapter :  RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    /**
     * Callers replace this list and must then call notifyDataSetChanged themselves, because the
     * default setter does not refresh the rows.
     */
    var sections = ArrayList<ProfileSectionCategory>()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val section = sections[position]
        if (holder is FollowMediaViewHolder) {
            holder.bind(section,sections,position)
        }
    }

    override fun getItemCount(): Int {
        return sections.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FollowMediaViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.holder_follow_section_media, parent, false))
    }

}
