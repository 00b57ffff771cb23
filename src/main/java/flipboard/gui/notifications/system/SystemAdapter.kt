/*
 * Adapts a list of BaseNotificationItem to system notification rows, using one holder type for
 * every position. Only NotificationCommentSupportResponse.Item entries are bound, and the optional
 * click callback is passed down to the holder.
 */
package flipboard.gui.notifications.system

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import flipboard.model.BaseNotificationItem
import flipboard.model.NotificationCommentSupportResponse

class SystemAdapter(

    private val dataList: List<BaseNotificationItem>,

    private val onItemClick: ((NotificationCommentSupportResponse.Item) -> Unit)? = null

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        // The size is read from the list given to the constructor, so changes the owner makes to
        // that list show up after a notify call.
        return dataList.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflating with a null parent means the layout params of the XML root are not applied.
        return SystemItemHolder(View.inflate(viewGroup.context, SystemItemHolder.layoutId, null))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = dataList[position]

        // Entries of any other type leave the holder as inflated or as it was last bound.
        if (item is NotificationCommentSupportResponse.Item) {
            val itemHolder = holder as? SystemItemHolder
            itemHolder?.bind(item, onItemClick)
        }
    }
}
