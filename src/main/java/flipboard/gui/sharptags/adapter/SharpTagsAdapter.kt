/*
 * Lists SharpTag items in a RecyclerView and reports a tapped item through onItemClick.
 * onBindViewHolder binds whichever of the two holder types it receives and then sets a click
 * listener that passes the item bound at that moment. When onItemClick is null, taps are ignored.
 */
package flipboard.gui.sharptags.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import flipboard.gui.sharptags.holder.SharpTagsHolder
import flipboard.gui.sharptags.holder.SharpTagsPictureHolder
import flipboard.model.SharpTag

class SharpTagsAdapter(val sharpTags: List<SharpTag>, private val onItemClick: ((SharpTag) -> Unit)?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemViewType(position: Int): Int {
        // Every position reports type 1, which onCreateViewHolder maps to SharpTagsHolder through
        // its else branch.
        return 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = sharpTags[position]
        if (holder is SharpTagsHolder) {
            holder.bind(item)
            holder.itemView.setOnClickListener {
                onItemClick?.invoke(item)
            }
        }
        if (holder is SharpTagsPictureHolder) {
            holder.bind(item)
            holder.itemView.setOnClickListener {
                onItemClick?.invoke(item)
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> SharpTagsPictureHolder.createViewHolder(viewGroup.context)
            else -> SharpTagsHolder.createViewHolder(viewGroup.context)
        }
    }

    override fun getItemCount(): Int {
        return sharpTags.size
    }

    companion object
}
