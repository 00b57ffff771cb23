/*
 * Row for a user-created tag: it reuses the ordinary tag layout, shows the add label, and displays
 * the tag without its prefix.
 */
package flipboard.gui.seartchtag.holder

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import flipboard.cn.R

class SearchTagAddHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(tag: String, onClick: ((String) -> Unit)?) {
        val tvAddTag = itemView.findViewById<TextView>(R.id.tv_add_tag)
        val tvSearchTagTitle = itemView.findViewById<TextView>(R.id.tv_search_tag_title)
        tvAddTag.visibility = View.VISIBLE

        // strip the "user_create#" prefix
        val realTitle = tag.removeRange(0, 12)
        // Removing 12 characters relies on the adapter sending only strings that start with the
        // 12-character prefix; a shorter string would make removeRange throw.
        tvSearchTagTitle.text = realTitle
        itemView.setOnClickListener {
            Tracker.onClick(it)
            // The callback gets the stripped title, so "user_create#cats" is reported as "cats".
            onClick?.invoke(realTitle)
        }
    }

    companion object {
        fun create(context: Context): RecyclerView.ViewHolder {
            val inflate = View.inflate(context, R.layout.holder_search_tag_item, null)
            return SearchTagAddHolder(inflate)
        }
    }
}
