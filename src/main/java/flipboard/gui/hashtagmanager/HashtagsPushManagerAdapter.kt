/*
 * Shows the user's followed hashtags with their push-notification switches, or a single
 * placeholder row when the list holds an EmptyFollowed. getItemViewType maps Hashtag to 0 and
 * EmptyFollowed to 1. onCreateViewHolder inflates the matching layout, and onBindViewHolder passes
 * the row-click and switch-click callbacks to the item holder. The list is kept by reference, so
 * the owner changes it in place and then calls notifyDataSetChanged.
 */
package flipboard.gui.hashtagmanager

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.gui.hashtagmanager.holder.HashtagsPushManagerEmptyHolder
import flipboard.gui.hashtagmanager.holder.HashtagsPushManagerItemHolder
import flipboard.model.BaseListAllHashTag
import flipboard.model.EmptyFollowed
import flipboard.model.ListAllHashtagsResponse

class HashtagsPushManagerAdapter constructor(
    private val circleDataList: List<BaseListAllHashTag>,
    private val onItemClick: ((ListAllHashtagsResponse.Hashtag) -> Unit)?,
    private val onSwitchClick: ((ListAllHashtagsResponse.Hashtag) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = circleDataList[position]
        // A row is bound only when the holder and the data types match. The empty holder takes no
        // data and only wires its follow action.
        if (holder is HashtagsPushManagerItemHolder && data is ListAllHashtagsResponse.Hashtag) {
            holder.onBindViewHolder(data, onItemClick, onSwitchClick)
        } else if (holder is HashtagsPushManagerEmptyHolder) {
            holder.bindGoFollowClick()

        }
    }

    override fun getItemCount(): Int {
        return circleDataList.size
    }

    /**
     * Any other subtype falls back to 0, so it gets the item layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (circleDataList[position] is ListAllHashtagsResponse.Hashtag) {
            0
        } else if (circleDataList[position] is EmptyFollowed) {
            1
        } else {
            0
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> HashtagsPushManagerEmptyHolder(View.inflate(viewGroup.context, R.layout.list_hashtags_push_manager_empty_holder, null))
            0 -> HashtagsPushManagerItemHolder(View.inflate(viewGroup.context, R.layout.list_hashtags_push_manager_item_holder, null))
            else -> HashtagsPushManagerItemHolder(View.inflate(viewGroup.context, R.layout.list_hashtags_push_manager_item_holder, null))
        }
    }

    companion object

}
