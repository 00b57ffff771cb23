/*
 * Adapts a list of section items into the same list-item layout for every row, passing navFrom to
 * each holder at creation and again on every bind. With no items set, the count is 0.
 */
package flipboard.gui.contentguide

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.model.SectionItem

class ItemListAdapter : RecyclerView.Adapter<ItemViewHolder>() {
    var items: List<SectionItem>? = null
    lateinit var navFrom: String

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.content_guide_list_item, parent, false)
        return ItemViewHolder(view).apply { navFrom = this@ItemListAdapter.navFrom }
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.navFrom = navFrom
        holder.bind(items?.get(position))
    }

    override fun getItemCount(): Int = items?.size ?: 0 //根据资源数量设置数据总条数
}
