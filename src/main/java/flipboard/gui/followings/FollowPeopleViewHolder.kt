/*
 * Finds one row's avatar, container, name, introduction and follow button once at construction and
 * fills them in on each bind. Each bind replaces both click listeners with new ones that capture
 * the bound item's userid. So a recycled row reports clicks for the user it currently shows, not a
 * previous one.
 */
package flipboard.gui.followings

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import flipboard.cn.R
import flipboard.model.User
import flipboard.util.Load

internal class FollowPeopleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * These casts throw at construction if the row layout lacks an id or it has another view type.
     */
    private val avatarView: ImageView = itemView.findViewById(R.id.iv_head) as ImageView
    private val containerView: RelativeLayout = itemView.findViewById(R.id.ryt_container) as RelativeLayout
    private val nameView: TextView = itemView.findViewById(R.id.tv_name) as TextView
    private val introductionView: TextView = itemView.findViewById(R.id.tv_introduction) as TextView
    private val followButton: TextView = itemView.findViewById(R.id.tv_follow) as TextView

    fun bind(item: User, onProfileClick: ((uid: String) -> Unit)?, onFollowClick: ((uid: String) -> Unit)?) {
        // The avatar is cropped to a circle, with avatar_default shown until the image loads.
        Load.with(itemView.context).load(item.imageUrl).circle().placeholder(R.drawable.avatar_default).into(avatarView)
        nameView.text = item.displayName
        introductionView.text = item.introduction
        // If a callback is null, tapping that view does nothing.
        followButton.setOnClickListener {
            onFollowClick?.invoke(item.userid)
        }
        containerView.setOnClickListener {
            onProfileClick?.invoke(item.userid)
        }
    }
}
