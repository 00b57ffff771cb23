/*
 * Shows a list of strings as clickable rows and highlights the one equal to selectedValue. The
 * owner fills items and sets selectedValue and itemClickCallBack before attaching the adapter. A
 * click in DialogViewHolder stores the tapped string as selectedValue, redraws every row so only
 * the match keeps the selected style, then passes the string to the callback.
 */
package com.example.androidyue.genderdialogsample

import android.content.Context
import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.bindView
import flipboard.cn.R

class GenderAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface ItemClickCallBack {
        fun onItemClick(value: String)
    }

    var items: ArrayList<String> = arrayListOf()
    var selectedValue: String? = null
    var itemClickCallBack: ItemClickCallBack? = null

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val dialogViewHolder = holder as DialogViewHolder
        dialogViewHolder.numberView.text = items[position]

        // Matching is by string equality, so duplicate strings in items would all show as
        // selected, and a null selectedValue selects none.
        if (items[position] == selectedValue) {
            dialogViewHolder.numberView.setBackgroundResource(R.drawable.ic_round_shape_selected)
            dialogViewHolder.numberView.setTextColor(Color.parseColor("#ccffffff"))
        } else {
            dialogViewHolder.numberView.setBackgroundResource(R.drawable.ic_round_shape_unselected)
            dialogViewHolder.numberView.setTextColor(Color.parseColor("#444444"))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DialogViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.picker_item, parent, false))
    }

    inner class DialogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val numberView: TextView by bindView(R.id.text_number)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            selectedValue = items[layoutPosition]
            // Every row is rebound because the row that was highlighted before, wherever it is,
            // must lose its highlight.
            notifyDataSetChanged()

            itemClickCallBack?.onItemClick(selectedValue ?: "")
        }
    }
}
