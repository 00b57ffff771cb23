/*
 * Feeds a flat list of BaseHashTagListData into HashTagItemHolder rows. Each row is handed its
 * predecessor so the holder can hide repeated index letters. There is one view type.
 */
package flipboard.gui.hashtaglist

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.model.BaseHashTagListData
import flipboard.model.Hashtag

class HashTagListAdapter constructor(
    private val hashtagDataList: List<BaseHashTagListData>,
    private val onItemClick: ((Hashtag) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = hashtagDataList[position]
        // Items that are not Hashtag are left unbound.
        if (holder is HashTagItemHolder) {
            if(data is Hashtag){
                // Position 0 has no predecessor, so null is passed and the first row always shows
                // its index.
                if(position == 0){
                    holder.onBindViewHolder(data, null, onItemClick)
                }else{
                    holder.onBindViewHolder(data, hashtagDataList[position-1] as Hashtag, onItemClick)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return hashtagDataList.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every row uses the same layout, inflated without a parent.
        return HashTagItemHolder(View.inflate(viewGroup.context, R.layout.hash_tag_item_holder, null))
    }

}
