/*
 * Holds the title text and icon image views of one list row, each looked up by view id through
 * bindView.
 */
package flipboard.gui.followings.viewHolder

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import butterknife.bindView

import flipboard.cn.R

/**
 * 包含标题与图标的item条目的ViewHolder
 */
class SpreadViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Row label, bound to R.id.title.
     */
    internal val title by bindView<TextView>(R.id.title)

    internal val icon by bindView<ImageView>(R.id.icon)
}
