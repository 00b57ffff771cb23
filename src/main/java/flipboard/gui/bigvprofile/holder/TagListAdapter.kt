/*
 * Shows a list of tag strings: each row gets a TagListItemHolder inflated from item_tag, and that
 * holder is given its tag along with the whole list.
 */
package flipboard.gui.bigvprofile.holder

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import flipboard.cn.R

/**
 * 标签列表适配器
 */
class TagListAdapter(val dataList: List<String>) : RecyclerView.Adapter<ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = dataList[position]
        if (holder is TagListItemHolder) {
            // dataList must be an ArrayList at runtime; any other List makes this cast throw
            // ClassCastException.
            holder.bindTag(data, dataList as ArrayList<String>)
        }
    }

    override fun getItemCount(): Int = dataList.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return TagListItemHolder(View.inflate(viewGroup.context,R.layout.item_tag, null))
    }
}
