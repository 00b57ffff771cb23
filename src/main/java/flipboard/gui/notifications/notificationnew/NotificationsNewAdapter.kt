/*
 * Adapts a flat list of wrappers in which a null item marks a header row and anything else is a
 * notification row. NotificationsFragment edits this list through getItems and then notifies.
 * While binding, each notification row's width flag is worked out from the row that follows it.
 */
package flipboard.gui.notifications.notificationnew

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.gui.notifications.notificationnew.holder.NotificationHeaderViewHolder
import flipboard.gui.notifications.notificationnew.holder.NotificationViewHolder
import flipboard.model.NotificationItemWrapper

class NotificationsNewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = mutableListOf<NotificationItemWrapper>()
    /**
     * Header is 0 and item is 1; onCreateViewHolder treats any value other than itemViewType as a
     * header.
     */
    private var headerViewType = 0
    private val itemViewType = 1

    override fun getItemViewType(position: Int): Int {
        return if (items[position].item == null) headerViewType else itemViewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemWrapper = items[position]
        // Reset on every bind so that a row rebound after the list changes does not keep a stale
        // value.
        itemWrapper.isShowWideWidth = false
        when (holder) {
            is NotificationViewHolder -> {
                // A row is wide when the next row is a header or when it is the last row; for
                // example, in [H, A, B, H, C], rows B and C are wide and A is not.
                if (items.size > position + 1) {
                    if (items[position + 1].item == null) {
                        itemWrapper.isShowWideWidth = true
                    }
                } else {
                    itemWrapper.isShowWideWidth = true
                }
                holder.bind(itemWrapper)
            }
            is NotificationHeaderViewHolder -> {
                holder.bind(itemWrapper)

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == itemViewType) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false)
            NotificationViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_notification_header, parent, false)
            NotificationHeaderViewHolder(view)
        }
    }

    /**
     * Returns the backing list itself, not a copy; callers must notify the adapter after changing
     * it.
     */
    fun getItems(): MutableList<NotificationItemWrapper> {
        return items
    }

    override fun getItemCount() = items.size
}
