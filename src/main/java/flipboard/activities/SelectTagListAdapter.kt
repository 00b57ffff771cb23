/*
 * Feeds the chosen-tag list to SelectTagItemHolder cells and gives each holder the shared click
 * callback.
 */
package flipboard.activities

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R

/**
 * selectedList is a var so the activity can swap in a new list, and it must then call
 * notifyDataSetChanged.
 */
class SelectTagListAdapter(var selectedList: List<String>, private val onItemClick: (String) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return selectedList.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Because the parent is null, the layout_ attributes on the item's root view are not
        // applied.
        val view = View.inflate(viewGroup.context, R.layout.item_selected_tag, null)
        return SelectTagItemHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = selectedList[position]
        if (holder is SelectTagItemHolder) {
            holder.bind(item, onItemClick)
        }
    }
}
