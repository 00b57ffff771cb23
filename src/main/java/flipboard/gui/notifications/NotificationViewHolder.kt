/*
 * Holds one notification row's icon, title, text and time views, each looked up by ID on first
 * access. The constructor applies the shared FlipboardManager typeface to the title, which forces
 * that lookup right away.
 */
package flipboard.gui.notifications

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import butterknife.bindView

import flipboard.cn.R
import flipboard.service.FlipboardManager

@Suppress("RemoveRedundantQualifierName")
class NotificationViewHolder : RecyclerView.ViewHolder {
    constructor(view: View) : super(view) {
        titleView.typeface = FlipboardManager.instance.typeface
    }

    val iconView: ImageView by bindView(R.id.notification_icon)
    val titleView: TextView by bindView(R.id.notification_title)
    val textView: TextView by bindView(R.id.notification_text)
    val timeView: TextView by bindView(R.id.notification_time)
}
