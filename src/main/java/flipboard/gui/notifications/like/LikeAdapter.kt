/*
 * Displays notification items in a RecyclerView, creating a LikeItemHolder for every row whatever
 * the view type and handing both click callbacks to it at bind time. The list is kept by
 * reference, so changes its owner makes appear after a notify call.
 */
package flipboard.gui.notifications.like

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import flipboard.model.BaseNotificationItem
import flipboard.model.NotificationCommentSupportResponse

class LikeAdapter(
    dataList: List<BaseNotificationItem>,
    onItemClick: ((NotificationCommentSupportResponse.Item) -> Unit)?,
    onUserClick: ((String) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val items = dataList

    val onItemClick = onItemClick

    val onUserClick = onUserClick

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Rows whose item is not a NotificationCommentSupportResponse.Item are left unbound and
        // keep what the recycled view last showed.
        if (item is NotificationCommentSupportResponse.Item && holder is LikeItemHolder) {
            holder.onBindViewHolder(item, onItemClick, onUserClick)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LikeItemHolder(
            View.inflate(
                viewGroup.context,
                LikeItemHolder.layoutId, null
            )
        )
    }

}
