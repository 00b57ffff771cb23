/*
 * Shows one titled group of push settings, with the group's switches in a vertical list inside the
 * row. Each holder creates its own settings adapter once and keeps it, and each bind passes the
 * group's settings to that adapter.
 */
package flipboard.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.model.Group

//push 组
class PushGroupViewHolder(view: View) :RecyclerView.ViewHolder(view) {
    /**
     * The views are looked up by id and used with safe calls, so a layout without them is left as
     * it is.
     */
    private val titleView = itemView.findViewById<TextView>(R.id.tv_title)
    private val recyclerView = itemView.findViewById<RecyclerView>(R.id.recyclerView_push_group)
    private val settingAdapter = PushSettingAdapter()

    init {
        recyclerView?.adapter = settingAdapter
        recyclerView?.layoutManager = LinearLayoutManager(itemView.context)
    }

    fun bind(item:Group){
        titleView?.text = item.title
        settingAdapter.replaceItems(item.settings)
    }

}
