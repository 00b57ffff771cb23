/*
 * Binds one row of the new notification list. It sets which of the title, text, divider and icon
 * views show and fills the title, text and time label. A click opens the item's action URL through
 * DeepLinkRouter, with the item's id, title, inline image and text as extras. bind calls
 * formatTime for the time label.
 */
package flipboard.gui.notifications.notificationnew.holder

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import butterknife.bindView
import com.bytedance.applog.tracker.Tracker
import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.model.NotificationItemWrapper
import flipboard.util.LetterSpacingUtils
import flipboard.util.TimeUtil
import flipboard.util.appContext
import flipboard.util.twoDigits
import flipboard.util.dayIndex
import java.util.Calendar

class NotificationViewHolder : RecyclerView.ViewHolder {

    companion object {}

    constructor(itemView: View) : super(itemView)

    val titleView: TextView by bindView(R.id.notification_title)
    val textView: TextView by bindView(R.id.notification_text)
    val timeView: TextView by bindView(R.id.notification_time)

    val iconView: ImageView by bindView(R.id.notification_icon)
    val v_line: View by bindView(R.id.v_line)
    val v_wide_line: View by bindView(R.id.v_wide_line)

    /**
     * Compares day indexes, not elapsed time. A time on the same day as now gives the compact
     * time-ago string with 前 appended. Any other day gives hour and two-digit minute only, e.g.
     * 9:05, with no date.
     */
    fun formatTime(time: Long): String {
        val currentTimeMillis = System.currentTimeMillis()
        val currentTime = dayIndex(currentTimeMillis)
        val intetrTime = dayIndex(time)
        return if (currentTime == intetrTime) {
            "${TimeUtil.formatCompactTimeAgoNoFlag(appContext(), time)}前"
        } else {
            with(Calendar.getInstance()) {
                timeInMillis = time
                val hourOfDay = get(Calendar.HOUR_OF_DAY)
                val minute = get(Calendar.MINUTE)
                "${hourOfDay}:${twoDigits(minute)}"
            }
        }
    }

    fun bind(data: NotificationItemWrapper) {

        LetterSpacingUtils.applyLetterSpacing(textView)

        val item = data.item

        // A null item also counts as having no title. Then the text may use three lines; with a
        // title showing, the text is cut to one line.
        if (TextUtils.isEmpty(item?.title)) {
            titleView.visibility = View.GONE
            textView.maxLines = 3
        } else {
            titleView.visibility = View.VISIBLE
            textView.maxLines = 1
        }

        // Exactly one of the two divider views is visible, chosen by isShowWideWidth.
        if (data.isShowWideWidth) {
            v_wide_line.visibility = View.VISIBLE
            v_line.visibility = View.GONE
        } else {
            v_wide_line.visibility = View.GONE
            v_line.visibility = View.VISIBLE
        }

        titleView.text = item?.title
        textView.text = item?.text
        // A missing createdDate falls back to now, which always lands in formatTime's same-day
        // branch.
        timeView.text = formatTime(item?.createdDate ?: System.currentTimeMillis())

        if (data.isShowIcon) {
            iconView.visibility = View.VISIBLE
        } else {
            // INVISIBLE, unlike GONE, keeps the icon's space in the layout.
            iconView.visibility = View.INVISIBLE
        }

        // When the item or its actionURL is null, a click does nothing beyond the Tracker call.
        itemView.setOnClickListener { view ->
            Tracker.onClick(view)

            item?.let { item ->
                item.actionURL?.let {
                    val args = Bundle()
                    args.putString("extra.id", item.itemid)
                    args.putString("extra.title", item.title)
                    // The excerpt extra carries the item's text, so text appears under both the
                    // excerpt key and the notification_text view.
                    args.putParcelable("extra.inline.image", item.inlineImage)
                    args.putString("extra.excerpt", item.text)
                    DeepLinkRouter.openActionURL(it, "notification", args)
                }
            }
        }
    }
}
