/*
 * Binds one tag row, showing the text and forwarding taps on its container to an optional
 * callback.
 */
package flipboard.gui.home.holder

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R

internal class TagListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun onBindViewHolder(item: String, onClick: (() -> Unit)?) {
        val title: TextView = itemView.findViewById(R.id.tv_tag)
        val rytTag: RelativeLayout = itemView.findViewById(R.id.ryt_tag)

        title.text = item

        // The listener captures the callback passed at bind time, so a later change to the
        // adapter's onTagClick reaches this row only after it rebinds.
        rytTag.setOnClickListener {
            Tracker.onClick(it)
            onClick?.invoke()
        }
    }

    companion object {
        const val layoutId = R.layout.item_video_feed_tag
    }
}
