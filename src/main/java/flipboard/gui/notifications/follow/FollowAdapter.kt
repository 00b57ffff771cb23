/*
 * Feeds a list of follow notifications into a RecyclerView, with one FollowedPushHolder per row
 * that gets the row's data and the user-click callback.
 */
package flipboard.gui.notifications.follow

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.model.BaseNotificationItem
import flipboard.model.NotificationCommentSupportResponse

class FollowAdapter(dataList: List<BaseNotificationItem>, val onUserClick: (String) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the caller's list itself rather than a copy, so the owner can change it and then call
     * notifyDataSetChanged to show the change.
     */
    val items = dataList
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = items[position]
        // Rows that are not NotificationCommentSupportResponse.Item are left unbound.
        if (data is NotificationCommentSupportResponse.Item) {
            if (holder is FollowedPushHolder) {
                holder.onBindViewHolder(data, onUserClick)
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FollowedPushHolder(View.inflate(viewGroup.context, R.layout.notification_followed_item_holder, null))
    }

    override fun getItemCount(): Int = items.size
}
