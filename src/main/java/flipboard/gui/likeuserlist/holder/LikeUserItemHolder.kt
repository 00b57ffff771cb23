/*
 * Fills one user row with an avatar, a name, an optional introduction, a badge icon, a follow
 * label and tap handling. bind must run on every reuse of the row, because it resets each view it
 * touches and replaces both click listeners.
 */
package flipboard.gui.likeuserlist.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import flipboard.cn.R
import flipboard.model.User
import flipboard.util.Load
import flipboard.util.gone
import flipboard.util.visible

class LikeUserItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        fun create(context: Context): RecyclerView.ViewHolder {
            // The layout is inflated without a parent, so the width and height set on its root
            // element are not applied.
            val view = View.inflate(context, R.layout.like_user_item_holer, null)
            return LikeUserItemHolder(view)
        }
    }

    private val avatarView = itemView.findViewById<ImageView>(R.id.iv_head)
    private val bigVIconView = itemView.findViewById<ImageView>(R.id.iv_big_v_icon)
    private val followView = itemView.findViewById<TextView>(R.id.tv_follow)
    private val nameView = itemView.findViewById<TextView>(R.id.tv_name)
    private val descriptionView = itemView.findViewById<TextView>(R.id.tv_description)


    fun bind(user: User,
             headClickHandler: ((user: User) -> Unit)?,
             followClickHandler: ((user: User) -> Unit)?) {

        Load.with(itemView.context).load(user.imageUrl).placeholder(R.drawable.avatar_default_rectangle).into(avatarView)
        nameView.text = user.displayName
        // A null or blank introduction hides the description with gone, so it takes up no space.
        if (user.introduction.isNullOrBlank()) {
            descriptionView.gone()
        } else {
            descriptionView.visible()
            descriptionView.text = user.introduction
        }

        // The badge view is hidden first, so a recycled row does not keep a previous user's icon.
        bigVIconView.gone()
        if (user.isVip()) {
            bigVIconView.visible()
            bigVIconView.setImageResource(R.drawable.bigv_icon)
        }
        // This runs after the VIP check, so a user who is a VIP and also has a shown publisher
        // badge ends up with the publisher icon.
        user.badges?.forEach {
            if (it.id == "fpublisher" && it.show) {
                bigVIconView.visible()
                bigVIconView.setImageResource(R.drawable.publisher_icon)
            }
        }
        if (user.isMySelf()) {
            followView.visibility = View.INVISIBLE
        } else {
            followView.visibility = View.INVISIBLE
        }
        // The label is picked from the selected state set here: a followed user gets the
        // already-followed string, any other user gets the add-follow string.
        followView.isSelected = user.isFollowing
        followView.text = if (followView.isSelected) {
            itemView.context.resources.getString(R.string.already_followed)
        } else {
            itemView.context.resources.getString(R.string.add_follow)
        }

        // Each bind replaces the listener with one that captures this user, so a recycled row
        // reports its current user. With a null handler a tap is only tracked.
        avatarView.setOnClickListener {
            Tracker.onClick(it)
            headClickHandler?.invoke(user)
        }
        followView.setOnClickListener {
            Tracker.onClick(it)
            followClickHandler?.invoke(user)
        }
    }
}
