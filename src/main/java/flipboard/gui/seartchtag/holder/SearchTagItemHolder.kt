/*
 * Ordinary tag row: bind puts the tag text in the title view and, on a tap, logs the click with
 * Tracker and passes the full tag string to the callback.
 */
package flipboard.gui.seartchtag.holder

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import flipboard.cn.R

class SearchTagItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(tag: String, onClick: ((String) -> Unit)?) {
        val tvSearchTagTitle = itemView.findViewById<TextView>(R.id.tv_search_tag_title)
        tvSearchTagTitle.text = tag
        // Each bind sets a new listener in place of the old one, so a recycled row reports its
        // current tag.
        itemView.setOnClickListener {
            Tracker.onClick(it)
            onClick?.invoke(tag)
        }
    }

    companion object {
        fun create(context: Context): RecyclerView.ViewHolder {
            val inflate = View.inflate(context, R.layout.holder_search_tag_item, null)
            return SearchTagItemHolder(inflate)
        }
    }
}
