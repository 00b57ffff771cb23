/*
 * Header row inflated from its own layout; it has no bind method, so the adapter never changes its
 * content.
 */
package flipboard.gui.seartchtag.holder

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R

class SearchTagTitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        fun create(context: Context): RecyclerView.ViewHolder {
            val inflate = View.inflate(context, R.layout.holder_search_tag_title, null)
            return SearchTagTitleHolder(inflate)
        }
    }
}
