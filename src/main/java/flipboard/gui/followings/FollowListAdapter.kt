/*
 * Shows a list of users in a RecyclerView and gives every row a FollowListHolder. On bind, each
 * holder receives its user and both optional click callbacks, which may be null.
 */
package flipboard.gui.followings

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import flipboard.gui.followings.viewHolder.FollowListHolder
import flipboard.model.User

class FollowListAdapter(private val users: List<User>, private val onItemClick: ((User) -> Unit)?, private val onFollowClick: ((User) -> Unit)?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val user = users[position]
        if(holder is FollowListHolder) {
            holder.bind(user, onItemClick,onFollowClick)
        }
    }

    /**
     * getItemViewType always returns 0 and this when has only an else branch, so every row gets a
     * FollowListHolder whatever the view type.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            else -> FollowListHolder.createViewHolder(viewGroup.context)
        }
    }

    override fun getItemCount() = users.size

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    companion object

}
