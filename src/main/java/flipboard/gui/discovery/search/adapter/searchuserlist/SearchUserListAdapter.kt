/*
 * Lists users from a search in a RecyclerView. It creates one SearchUserItemHolder per row and
 * passes the user, profile-click callback and follow-click callback to the holder at bind time.
 */
package flipboard.gui.discovery.search.adapter.searchuserlist

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import flipboard.gui.discovery.search.adapter.searchuserlist.holder.SearchUserItemHolder
import flipboard.model.SearchResponse

class SearchUserListAdapter(val searchUserList: List<SearchResponse.Referrer>, val onUserClick: ((user: SearchResponse.Referrer) -> Unit)?, val onFollowClick: ((user: SearchResponse.Referrer) -> Unit)?) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    /**
     * Every row has view type 0, so onCreateViewHolder builds the same user holder for all of
     * them.
     */
    override fun getItemViewType(position: Int): Int = 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val user = searchUserList[position]
        // The type check only guards the cast, because onCreateViewHolder makes no other holder
        // type.
        if (holder is SearchUserItemHolder) {
            holder.bind(user, onUserClick, onFollowClick)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> SearchUserItemHolder.createViewHolder(viewGroup.context)
            else -> SearchUserItemHolder.createViewHolder(viewGroup.context)
        }
    }

    override fun getItemCount() = searchUserList.size

}
