/*
 * Binds a list of DataItem values to a RecyclerView grid. It creates one holder type and sets each
 * cell's icon from the item's drawable id.
 */
package flipboard.test.bottomsheet

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import flipboard.cn.R

class RecyclerCommonAdapter(private val dataList: MutableList<DataItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = View.inflate(parent.context, R.layout.bottom_sheet_item_holder, null)
        val holder = BottomSheetItemHolder(itemView)
        return holder
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val dataItem = dataList[position]
        // onCreateViewHolder only ever creates BottomSheetItemHolder, so this check passes for
        // every bound position.
        if (holder is BottomSheetItemHolder) {
            holder.itemView.findViewById<ImageView>(R.id.iv_icon).setImageResource(dataItem.iconResId)
        }
    }

}
