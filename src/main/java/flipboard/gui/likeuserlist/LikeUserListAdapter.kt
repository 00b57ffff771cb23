/*
 * Feeds a list of users to a RecyclerView, one row per user, and passes the two optional click
 * callbacks unchanged to each row's bind call. The list is indexed on every bind, so its contents
 * must match getItemCount between notifications.
 */
package flipboard.gui.likeuserlist

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import flipboard.gui.likeuserlist.holder.LikeUserItemHolder
import flipboard.model.User

class LikeUserListAdapter(
        val likeUserList: List<User>,
        val headClickHandler: ((user: User) -> Unit)?,
        val followClickHandler: ((user: User) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_1 = 0
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every view type, known or not, yields the same row holder.
        return when (viewType) {
            TYPE_1 -> LikeUserItemHolder.create(viewGroup.context)
            else -> LikeUserItemHolder.create(viewGroup.context)
        }
    }

    override fun getItemCount(): Int {
        return likeUserList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = likeUserList[position]
        when (holder) {
            is LikeUserItemHolder -> {
                holder.bind(item, headClickHandler, followClickHandler)
            }
        }
    }

    override fun getItemViewType(position: Int): Int = TYPE_1
}
