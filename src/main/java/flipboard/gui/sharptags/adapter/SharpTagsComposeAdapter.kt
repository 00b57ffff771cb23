package flipboard.gui.sharptags.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.gui.sharptags.holder.SharpTagsComposeHolder
import flipboard.model.SharptagItem

/**
 * Binds each SharptagItem into a SharpTagsComposeHolder and passes along its position and the
 * total item count. The list is held by reference, so a change made to it elsewhere only shows up
 * after the owner calls a notify method on this adapter.
 */
class SharpTagsComposeAdapter(val sharpTags: MutableList<SharptagItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = sharpTags[position]
        if (holder is SharpTagsComposeHolder) {
            holder.bind(item, position, sharpTags.size)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflating with a null root means the layout params on the item layout's root are not
        // resolved against the parent.
        val view = View.inflate(viewGroup.context, R.layout.item_sharptags_compose, null)
        return SharpTagsComposeHolder(view)
    }


    override fun getItemCount(): Int {
        return sharpTags.size
    }

}
