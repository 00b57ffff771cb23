/*
 * Shows a fixed list of tag strings as RecommendTagItemHolder rows. Every row receives the same
 * selectedList and callback, so all rows edit one shared selection.
 */
package flipboard.activities

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R

class RecommendTagListAdapter(private val dataList: List<String>, private var selectedList: MutableList<String>, val onSelectionChanged: ((List<String>) -> Unit)?) : RecyclerView.Adapter<RecyclerView.ViewHolder> (){
    override fun getItemCount(): Int = dataList.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = View.inflate(viewGroup.context, R.layout.item_recommend_select_tag, null)
        return RecommendTagItemHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = dataList[position]
        if (holder is RecommendTagItemHolder) {
            holder.bind(item, selectedList, onSelectionChanged)
        }
    }

    /**
     * Only affects rows bound later; rows already on screen keep the old list until rebound, and
     * nothing is notified here.
     */
    fun setSelectedList(selectedList: MutableList<String>) {
        this.selectedList = selectedList
    }
}
