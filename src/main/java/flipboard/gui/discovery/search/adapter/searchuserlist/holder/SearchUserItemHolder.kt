/*
 * Fills one user row from search: avatar, nickname, optional introduction, a badge icon and a
 * follow button whose label shows the follow state. The views are looked up once in the
 * constructor and rewritten on every bind. For that reason, each branch either sets visibility
 * both ways or resets it first, so recycled rows keep no stale data. Taps on the avatar and the
 * follow button go to the caller's callbacks.
 */
package flipboard.gui.discovery.search.adapter.searchuserlist.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.model.SearchResponse
import flipboard.model.User
import flipboard.service.FlipboardManager
import flipboard.util.hideView
import flipboard.util.showView
import flipboard.util.Load

class SearchUserItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val avatarView: ImageView = itemView.findViewById(R.id.iv_head)
    val vipIconView: ImageView = itemView.findViewById(R.id.iv_big_v_icon)
    val followView: TextView = itemView.findViewById(R.id.tv_follow)
    val nameView: TextView = itemView.findViewById(R.id.tv_name)
    val descriptionView: TextView = itemView.findViewById(R.id.tv_description)

    fun bind(user: SearchResponse.Referrer, onUserClick: ((user: SearchResponse.Referrer) -> Unit)?, onFollowClick: ((user: SearchResponse.Referrer) -> Unit)?) {
        Load.with(itemView.context).load(user.avatar).placeholder(R.drawable.avatar_default_rectangle).into(avatarView)

        nameView.text = user.nickname

        // A null, empty or whitespace-only introduction hides the line instead of leaving it
        // blank.
        if (user.introduction.isNullOrBlank()) {
            hideView(descriptionView)
        } else {
            showView(descriptionView)
            descriptionView.text = user.introduction
        }

        // The icon is hidden first, so a recycled row does not keep a previous user's
        // icon.
        hideView(vipIconView)
        if (user.isVip) {
            showView(vipIconView)
            vipIconView.setImageResource(R.drawable.bigv_icon)
        }

        // This check runs after the vip flag, so a shown publisher badge wins. A vip user with a
        // shown fpublisher badge ends up with the publisher icon.
        user.badges?.forEach {
            if (it.id == "fpublisher" && it.show) {
                showView(vipIconView)
                vipIconView.setImageResource(R.drawable.publisher_icon)
            }
        }

        if (user.uid == FlipboardManager.instance.user.uid) {
            //自己的信息
            followView.visibility = View.INVISIBLE
        } else {
            followView.visibility = View.INVISIBLE
        }

        // The selected state mirrors isFollowing, and the label is chosen from it: a followed user
        // shows the already-followed string, and any other user shows the add-follow string.
        followView.isSelected = user.isFollowing
        if (followView.isSelected) {
            followView.text = itemView.context.resources.getString(R.string.already_followed)
        } else {
            followView.text = itemView.context.resources.getString(R.string.add_follow)
        }

        avatarView.setOnClickListener {
            onUserClick?.invoke(user)
        }
        followView.setOnClickListener {
            onFollowClick?.invoke(user)
        }
    }


    companion object {
        fun createViewHolder(context: Context): RecyclerView.ViewHolder {
            val view = View.inflate(context, R.layout.search_user_item_holer, null)
            return SearchUserItemHolder(view)
        }
    }
}
