package flipboard.gui.sharptags.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.gui.sharptags.holder.SharpTagsHashTagsHolder
import flipboard.model.Hashtag

/**
 * Shows Hashtag items in SharpTagsHashTagsHolder rows. The adapter starts empty and has no setter,
 * so callers fill it through the live list returned by getItems and then call a notify method to
 * make the RecyclerView redraw.
 */
class SharpTagsHashTagsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: MutableList<Hashtag> = mutableListOf()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is SharpTagsHashTagsHolder) {
            holder.bind(item)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = View.inflate(viewGroup.context, R.layout.item_active_hashtag, null)
        return SharpTagsHashTagsHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Returns the backing list itself, not a copy, so edits made by the caller change what the
     * adapter binds.
     */
    fun getItems(): MutableList<Hashtag> {
        return items
    }
}
