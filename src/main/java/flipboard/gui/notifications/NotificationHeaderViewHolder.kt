/*
 * Holds a notification-list date header, binding its single TextView from R.id.text on first
 * access.
 */
package flipboard.gui.notifications

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.TextView

import butterknife.bindView

import flipboard.cn.R

class NotificationHeaderViewHolder : RecyclerView.ViewHolder {
    constructor(view: View) : super(view)

    val textView: TextView by bindView(R.id.text)
}
