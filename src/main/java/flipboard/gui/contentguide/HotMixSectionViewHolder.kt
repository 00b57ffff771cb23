/*
 * Shows a collection group as a two-column grid in which video items span both columns and other
 * items span one. On bind it sets the adapter's navFrom, drops video items unless
 * APISupport.isEnabled is true, and refreshes the whole list.
 */
package flipboard.gui.contentguide

import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.bindView

import flipboard.cn.R
import flipboard.model.CollectionGroup
import flipboard.util.APISupport

class HotMixSectionViewHolder(itemView: View) : CollectionSectionViewHolder(itemView) {
    val recyclerView: RecyclerView by bindView(R.id.hotmix_container)
    val adapter = HotMixAdapter()
    val videoSpanSize = 2
    val itemSpanSize = 1

    init {
        val layoutManager = GridLayoutManager(itemView.context, 2)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // For example, a TYPE_NORMAL item takes 1 of the 2 columns, and a video item takes
                // 2, so it fills the row.
                return if (adapter.getItemViewType(position) == HotMixAdapter.TYPE_NORMAL) itemSpanSize else videoSpanSize
            }
        }
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    override fun bind(data: Any) {
        super.bind(data)
        if (data is CollectionGroup) {
            // navFrom is lateinit in the adapter, so it is set before notifyDataSetChanged can
            // create holders; "Tech" gives "cg_Tech".
            adapter.navFrom = "cg_${data.title}"
            adapter.items = (if (APISupport.isEnabled) data.itemList else data.itemList.filter { it.itemType != "video" })
            adapter.notifyDataSetChanged()
        }
    }
}
