/*
 * Turns the list of cover actions into rows with a single view type: each row is inflated from one
 * layout, wrapped in BottomUpdateCoverItemHolder, and bound to its item and the shared click
 * callback.
 */
package flipboard.gui.view

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R

class BottomUpdateCoverAdapter(
    private val typeList: List<BottomUpdateCoverViewItemType>,
    private val onItemClick: ((BottomUpdateCoverViewItemType) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item  = typeList[position]
        if (holder is BottomUpdateCoverItemHolder) {
            holder.bindItem(item, onItemClick)
        }
    }

    override fun getItemCount(): Int {
        return typeList.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // With a null parent, the layout params of the item layout's root are not applied within
        // the RecyclerView.
        val view = View.inflate(viewGroup.context, R.layout.view_bottem_comment_item, null)
        return BottomUpdateCoverItemHolder(view)
    }
}
