/*
 * Shows a list of tag strings in a RecyclerView, picking the row kind from each string: a title
 * row, an add row for user-created tags, or an ordinary tag row. getItemViewType classifies each
 * string, onCreateViewHolder builds the matching holder, and onBindViewHolder passes the string
 * and the right click callback to it.
 */
package flipboard.gui.seartchtag

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import flipboard.gui.seartchtag.holder.SearchTagAddHolder
import flipboard.gui.seartchtag.holder.SearchTagItemHolder
import flipboard.gui.seartchtag.holder.SearchTagTitleHolder

class SearchTagAdapter(val tagList: List<String>, val onTagClick: ((String) -> Unit)?, val onAddClick: ((String) -> Unit)?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * These numbers must match the cases in onCreateViewHolder: 1 is the title row, 3 the add row,
     * and 2 everything else.
     */
    override fun getItemViewType(position: Int): Int {
        val item = tagList[position]

        return when {
            item == "recent_trending_title" -> {
                1
            }
            item.startsWith("user_create#") -> {
                3
            }
            else -> {
                2
            }
        }
    }

    /**
     * Title rows get no bind call, so they show only what their layout holds.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = tagList[position]

        if (holder is SearchTagItemHolder) {
            holder.bind(item, onTagClick)
        }
        if (holder is SearchTagAddHolder) {
            holder.bind(item, onAddClick)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> SearchTagTitleHolder.create(parent.context)
            3 -> SearchTagAddHolder.create(parent.context)
            else -> SearchTagItemHolder.create(parent.context)
        }
    }

    override fun getItemCount(): Int {
        return tagList.size
    }

    companion object {
    }

}
