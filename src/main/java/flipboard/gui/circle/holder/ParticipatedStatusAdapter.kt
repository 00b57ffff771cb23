/*
 * Adapter that keeps a mutable list of status items and binds each position to a participated
 * status item holder, whatever the view type.
 */
package flipboard.gui.circle.holder

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.model.HashtagStatusesResponse

import java.util.ArrayList

class ParticipatedStatusAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Callers fill this list directly and must call a notify method afterwards, because the
     * adapter does not observe changes to it.
     */
    val items :MutableList<HashtagStatusesResponse.ItemX> = ArrayList()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val userStatus = items[position]
        if(holder is ParticipatedStatusItemHolder){
            holder.bindItem(userStatus)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = View.inflate(parent.context, R.layout.participated_status_holder, null)
        return ParticipatedStatusItemHolder(view)
    }
}
