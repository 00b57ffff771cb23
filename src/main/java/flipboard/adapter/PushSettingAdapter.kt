/*
 * Lists the switch rows of one push settings group. There is only one row type, so every position
 * gets a switch row bound to the setting at that index.
 */
package flipboard.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.model.Setting

import java.util.ArrayList

class PushSettingAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<Setting>()

    /**
     * Copies the new settings in place of the old ones, then redraws every row.
     */
    fun replaceItems(response: List<Setting>){
        items.let {
            it.clear()
            it.addAll(response)
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is PushNotificationViewHolder){
            holder.bind(items[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view type is ignored, since every row uses the same switch layout.
        return PushNotificationViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_push_setting_switch, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
