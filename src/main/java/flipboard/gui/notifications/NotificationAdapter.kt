package flipboard.gui.notifications

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.model.NotificationItemWrapper
import flipboard.service.NotificationDataManager
import flipboard.util.FlipboardUtil
import flipboard.util.Log
import flipboard.util.TimeUtil
import flipboard.util.appContext
import flipboard.util.dayStart
import flipboard.util.fillLeft

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * Rows with no item are date headers and the rest are notifications, so items must already hold
 * headers in order.
 */
class NotificationAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val log = Log.getLog("NotificationAdapter", FlipboardUtil.isDebug())
    private val headerViewType = 0
    private val itemViewType = 1
    val items: MutableList<NotificationItemWrapper> = ArrayList()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val wrapper = items[position]
        if (holder is NotificationViewHolder) {
            // Every text below is null-safe, so a wrapper without an item binds empty text and the
            // alert icon.
            val item = wrapper?.item
            // Without a title the body text may use three lines; with one it is cut to a single
            // line.
            if (TextUtils.isEmpty(item?.title)) {
                holder.titleView.visibility = View.GONE
                holder.textView.maxLines = 3
            } else {
                holder.titleView.visibility = View.VISIBLE
                holder.textView.maxLines = 1
            }
            holder.titleView.text = item?.title
            holder.textView.text = item?.text

            holder.timeView.text = run {
                val now = System.currentTimeMillis()
                // A missing creation date counts as now, so it shows as elapsed time from today.
                val date = item?.createdDate ?: now
                // Same-day notifications show elapsed time, older ones only hour and minute, e.g.
                // 9:05.
                if (Date(date).dayStart == Date(now).dayStart) {
                    TimeUtil.formatElapsedTime(appContext(), date).toString() + "前"
                } else {
                    val calender = Calendar.getInstance()
                    calender.timeInMillis = date
                    "${calender.get(Calendar.HOUR_OF_DAY)}:${calender.get(Calendar.MINUTE).fillLeft()}"
                }
            }

            holder.iconView.setImageResource(
                    when (item?.type) {
                        NotificationDataManager.sectionType() -> R.drawable.notification_icon_section
                        NotificationDataManager.itemType() -> R.drawable.notification_icon_item
                        else -> R.drawable.notification_icon_alert
                    }
            )

            // Tapping does nothing when the item or its action URL is null; otherwise its fields
            // travel with the deep link.
            holder.itemView.setOnClickListener {
                val url = item?.actionURL
                if (item != null && url != null) {
                    val extra = Bundle()
                    extra.putString("extra.id", item.itemid)
                    extra.putString("extra.title", item.text)
                    extra.putParcelable("extra.inline.image", item.inlineImage)
                    extra.putString("extra.excerpt", item.excerptText)
                    DeepLinkRouter.route(url, "notification", extra)
                }
            }
        } else if (holder is NotificationHeaderViewHolder) {
            val date = wrapper?.headerItem?.time
            if (date != null) {
                val now = System.currentTimeMillis()
                var text = ""
                // Future timestamps are labelled as today too, so clock skew never shows a coming
                // date.
                if (date > now || Date(date).dayStart == Date(now).dayStart) {
                    text = "今天"
                } else {
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = date
                    // Calendar months start at zero, so March shows as 3 rather than 2.
                    text = "${calendar.get(Calendar.MONTH) + 1}月${calendar.get(Calendar.DAY_OF_MONTH)}日"
                }
                holder.textView.text = text
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == itemViewType) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false)
            NotificationViewHolder(
                    view
            )
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_notification_header, parent, false)
            NotificationHeaderViewHolder(
                    view
            )
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The view type depends only on whether the wrapper has an item, matching the check in
        // onBindViewHolder.
        return if (items[position].item == null) {
            headerViewType
        } else {
            itemViewType
        }
    }
}
