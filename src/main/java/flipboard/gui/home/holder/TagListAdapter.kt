/*
 * Shows a plain list of tag strings, inflating one row per tag and giving every row the same click
 * callback, which receives no tag value.
 */
package flipboard.gui.home.holder

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

internal class TagListAdapter(private val dataList: List<String>, var onTagClick: (() -> Unit)?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val tag = dataList[position]
        if (holder is TagListItemHolder) {
            holder.onBindViewHolder(tag, onTagClick)
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflating with a null parent means the row's root layout parameters are not taken from
        // the RecyclerView.
        val itemView: View = View.inflate(viewGroup.context, TagListItemHolder.layoutId, null)
        return TagListItemHolder(itemView)
    }
}
