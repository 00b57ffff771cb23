/*
 * Binds one follow notification row: the title, an avatar with a default placeholder, a badge
 * icon, a relative time, and an avatar click that reports the sender's id. The adapter passes the
 * row's data and the click callback on each bind.
 */
package flipboard.gui.notifications.follow

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R
import flipboard.model.NotificationCommentSupportResponse
import flipboard.util.gone
import flipboard.util.visible
import flipboard.util.Load
import flipboard.util.TimeUtil

class FollowedPushHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object

    fun onBindViewHolder(notificationItem: NotificationCommentSupportResponse.Item, onUserClick: ((String) -> Unit)?) {
        val avatar = itemView.findViewById<ImageView>(R.id.iv_head)
        val authentication = itemView.findViewById<ImageView>(R.id.v_authentication)
        val title = itemView.findViewById<TextView>(R.id.tv_title)
        val time = itemView.findViewById<TextView>(R.id.tv_time)
        title.text = notificationItem.title
        Load.with(itemView.context).load(notificationItem.avatar).placeholder(R.drawable.avatar_default_rectangle).into(avatar)
        val authenticationView = authentication!!
        // The badge is hidden first because holders are reused, so an icon from a previous row
        // must not carry over.
        authenticationView.gone()
        if (notificationItem.isVip()) {
            authenticationView.visible()
            authenticationView.setImageResource(R.drawable.bigv_icon)
        }
        // A shown fpublisher badge is applied after the VIP check, so it replaces the big-V icon
        // when both apply.
        if (notificationItem.badges != null) {
            for (badge in notificationItem.badges) {
                if (badge.id == "fpublisher" && badge.show) {
                    authenticationView.visible()
                    authenticationView.setImageResource(R.drawable.publisher_icon)
                }
            }
        }
        // System notifications without an article show a fixed 刚刚 instead of a time derived from
        // createdDate.
        if (notificationItem.isNoArticleSystem) {
            time!!.text = "刚刚"
        } else {
            time!!.text = TimeUtil.formatShortTimeAgo(itemView.context, notificationItem.createdDate)
        }

        // Records the click with Tracker, then passes fromUid to the callback if one was given.
        avatar.setOnClickListener {
            Tracker.onClick(it)
            onUserClick?.invoke(notificationItem.fromUid)
        }
    }
}
