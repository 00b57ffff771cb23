/*
 * Shows the date header for a group of notifications. A timestamp earlier than now that falls on a
 * different dayIndex shows as month and day, such as 3月5日. A time on today's dayIndex, or a time
 * after now, shows 今天.
 */
package flipboard.gui.notifications.notificationnew.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import butterknife.bindView
import flipboard.cn.R
import flipboard.model.NotificationItemWrapper
import flipboard.util.dayIndex
import java.util.Calendar

class NotificationHeaderViewHolder : RecyclerView.ViewHolder {

    companion object {}

    constructor(itemView: View) : super(itemView)

    val textView: TextView by bindView(R.id.text)

    fun bind(data: NotificationItemWrapper) {

        // If headerItem or its time is null, the text is left as it was, which on a recycled
        // holder is the label from an earlier bind.
        data.headerItem?.let { header ->
            header.time?.let {
                val currentTimeMillis = System.currentTimeMillis()
                textView.text = if (it <= currentTimeMillis && dayIndex(it) != dayIndex(currentTimeMillis)) {
                    with(Calendar.getInstance()) {
                        timeInMillis = it
                        // Calendar.MONTH is zero-based, so March comes back as 2 and is shown as
                        // 3.
                        val month = get(Calendar.MONTH) + 1
                        val dayOfMonth = get(Calendar.DAY_OF_MONTH)
                        "${month}月${dayOfMonth}日"
                    }
                } else {
                    "今天"
                }
            }
        }
    }
}
