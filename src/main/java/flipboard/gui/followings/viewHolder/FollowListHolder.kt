/*
 * Displays one user in a follow list: avatar, name, optional introduction, a badge icon, and a
 * follow button whose selected state and label follow user.isFollowing. Views are looked up once
 * when the holder is built. bind replaces the click listeners each time so that they act on the
 * current user, and they pass that user to the caller's optional item and follow callbacks.
 */
package flipboard.gui.followings.viewHolder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R
import flipboard.model.User
import flipboard.util.Load
import flipboard.util.hide
import flipboard.util.show

class FollowListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object {
        fun createViewHolder(context: Context): RecyclerView.ViewHolder {
            // Inflated with a null root, so layout attributes on the layout's root element are not
            // applied as layout params.
            return FollowListHolder(View.inflate(context, R.layout.activity_follow_list_item, null))
        }
    }

    val avatarView = itemView.findViewById<ImageView>(R.id.iv_avatar)
    val ivBigVIcon = itemView.findViewById<ImageView>(R.id.iv_big_v_icon)
    val tvFollow = itemView.findViewById<TextView>(R.id.tv_follow)
    val tvName = itemView.findViewById<TextView>(R.id.tv_name)
    val tvDescription = itemView.findViewById<TextView>(R.id.tv_description)

    fun bind(user: User, onItemClick: ((user: User) -> Unit)?, onFollowClick: ((user: User) -> Unit)?) {
        Load.with(itemView.context).loadUrl(user.imageUrl).placeholder(R.drawable.avatar_default_rectangle).intoImageView(avatarView)
        tvName.text = user.displayName

        // Hidden for null, empty or whitespace-only introductions.
        if (user.introduction.isNullOrBlank()) {
            tvDescription.hide()
        } else {
            tvDescription.show()
            tvDescription.text = user.introduction
        }


        // The icon is hidden first, then shown only for a VIP or publisher user.
        ivBigVIcon.hide()
        if (user.isVip()) {
            ivBigVIcon.show()
            ivBigVIcon.setImageResource(R.drawable.bigv_icon)
        }
        // This loop runs after the VIP check, so a shown publisher badge replaces the VIP icon.
        user.badges?.forEach {
            if (it.id == "fpublisher" && it.show) {
                ivBigVIcon.show()
                ivBigVIcon.setImageResource(R.drawable.publisher_icon)
            }
        }

        if (user.isMySelf()) {
            tvFollow.visibility = View.INVISIBLE
        } else {
            tvFollow.visibility = View.INVISIBLE
        }
        //根据item的状态选中、非选中状态
        tvFollow.isSelected = user.isFollowing
        // The label is chosen from the selected state that was just set.
        if (tvFollow.isSelected) {
            tvFollow.text = itemView.context.resources.getString(R.string.already_followed)
        } else {
            tvFollow.text = itemView.context.resources.getString(R.string.add_follow)
        }
        itemView.setOnClickListener {
            Tracker.onClick(it)
            // The callbacks may be null; in that case the tap is still tracked but does nothing
            // else.
            onItemClick?.invoke(user)
        }
        tvFollow.setOnClickListener {
            Tracker.onClick(it)
            onFollowClick?.invoke(user)
        }
    }
}
