/*
 * Shows a list of strings as single-choice rows in a RecyclerView and highlights the row that
 * equals selectedValue. setData replaces both the items and the selection but does not notify the
 * adapter. A tap makes that row's value the selection, redraws every row and passes the value to
 * the callback.
 */
package flipboard.gui

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R

class GenderAdapter(private val mContext: Context) : RecyclerView.Adapter<GenderAdapter.DialogViewHolder>() {

    private val items = arrayListOf<String>()
    private var selectedValue: String? = null
    private var itemClickCallBack: ItemClickCallBack? = null

    override fun onBindViewHolder(holder: DialogViewHolder, position: Int) {
        holder.numberView.text = items[position]
        // Rows match by string equality, so duplicate strings are highlighted together.
        if (items[position] == selectedValue) {
            holder.numberView.setBackgroundResource(R.drawable.ic_round_shape_selected)
            holder.numberView.setTextColor(Color.parseColor("#ccffffff"))
        } else {
            holder.numberView.setBackgroundResource(R.drawable.ic_round_shape_unselected)
            holder.numberView.setTextColor(Color.parseColor("#444444"))
        }
    }

    /**
     * There is no notify call here, so rows already shown keep their old text and highlight until
     * the caller refreshes the adapter.
     */
    fun setData(data: List<String>, selectedValue: String) {
        items.clear()
        items.addAll(data)
        this.selectedValue = selectedValue
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): DialogViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.picker_item, parent, false)
        return DialogViewHolder(view)
    }

    fun setCallBack(callBack: ItemClickCallBack?) {
        itemClickCallBack = callBack
    }

    inner class DialogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        init {
            itemView.setOnClickListener(this)
        }

        /**
         * Lazy, so the TextView is looked up only once per holder.
         */
        val numberView by lazy { itemView.findViewById<TextView>(R.id.text_number) }
        override fun onClick(v: View) {
            Tracker.onClick(v)
            selectedValue = items[layoutPosition]
            // The whole list is redrawn because the row selected earlier must lose its highlight
            // too.
            notifyDataSetChanged()
            itemClickCallBack?.onItemClick(selectedValue ?: "")
        }
    }

    interface ItemClickCallBack {
        fun onItemClick(data: String)
    }


}
