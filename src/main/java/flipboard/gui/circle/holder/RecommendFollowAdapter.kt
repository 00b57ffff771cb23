/*
 * Adapter that turns a list of items into RecommendFollowHolder rows. Each bind hands the holder
 * the item, its position and the current list size.
 */
package flipboard.gui.circle.holder

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import flipboard.model.HashtagStatusesResponse

import java.util.ArrayList

class RecommendFollowAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * getItemCount reads this list directly, so callers must notify the adapter after changing it.
     */
    var items: MutableList<HashtagStatusesResponse.ItemX> = ArrayList()
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position : Int) {
        val followItem = items[position]
        // Holders of any other type are left unbound.
        if (holder is RecommendFollowHolder) {
            holder.bind(followItem, position, items.size)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflating with a null parent means the layout root's params are not resolved against the
        // RecyclerView.
        val view = View.inflate(viewGroup.context, RecommendFollowHolder.layoutId, null)
        return RecommendFollowHolder(view)
    }
}
