/*
 * Shows a heading row in the search results, with the title wrapped in dashes and a top spacer
 * that is hidden only on the first row.
 */
package flipboard.gui.discovery.search.adapter.search.holder

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.model.SearchTitle
import flipboard.util.invisible
import flipboard.util.visible

class SearchTitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(searchTitle: SearchTitle, position: Int) {
        val titleTv = itemView.findViewById<TextView>(R.id.tv_header_title)
        val v_top = itemView.findViewById<View>(R.id.v_top)


        // Position 0 hides the spacer, and every other position must show it again, since a
        // recycled holder may keep the hidden state.
        if (position == 0) v_top.invisible()
        else v_top.visible()
        // A title "News" is shown as "- News -".
        titleTv.text = "- " + searchTitle.title + " -"
    }

    companion object {
        fun create(context: Context): RecyclerView.ViewHolder {
            val itemView = View.inflate(context, R.layout.holder_search_title, null)
            return SearchTitleHolder(itemView)
        }
    }
}
