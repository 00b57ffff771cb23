/*
 * Shows a ranked list of users followed by one fixed footer row. The footer is always the last
 * position, so the adapter reports one more item than it holds and picks the row type by comparing
 * the position with that count. Data rows get their user and zero-based position from the list;
 * the position is what the row turns into its rank number.
 */
package flipboard.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.model.User

import java.util.ArrayList

/**
 * With an empty list the adapter still reports one item, so only the footer is shown.
 */
class CircleRankAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<User>()

    /**
     * Clears the old users and copies the new ones in before redrawing every row, so later changes
     * to the passed list do not reach the adapter.
     */
    fun replaceItems(response: List<User>){
        items.let {
            it.clear()
            it.addAll(response)
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(getItemViewType(position) == ITEM_TYPE_DATA){
            if(holder is CircleRankViewHolder){
                // Data rows always come before the footer, so the position is a valid index into
                // the list here.
                holder.bind(items[position],position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type other than a data row, including unknown ones, gets the footer layout.
        return if(viewType != ITEM_TYPE_DATA){
            CircleRankFooterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_frank_tip, parent, false))
        }else{
            CircleRankViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_rank_info,parent,false))
        }
    }

    override fun getItemCount(): Int {
        return items.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Only the last position is the footer; for example, 3 users give positions 0–2 as data
        // and position 3 as the footer.
        return if(position == itemCount -1){
            ITEM_TYPE_FOOTER
        }else{
            ITEM_TYPE_DATA
        }
    }

    companion object {
        const val ITEM_TYPE_FOOTER = 0
        const val ITEM_TYPE_DATA = 1

    }
}
