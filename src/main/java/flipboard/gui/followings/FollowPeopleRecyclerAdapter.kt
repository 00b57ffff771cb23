/*
 * Keeps an in-memory list of User and binds each entry to a FollowPeopleViewHolder inflated from
 * item_follow_people, passing along the two click callbacks given to the constructor. There is a
 * single view type. setItems replaces the whole list and calls notifyDataSetChanged, so every
 * visible row is rebound.
 */
package flipboard.gui.followings

import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import flipboard.cn.R
import flipboard.model.User

internal class FollowPeopleRecyclerAdapter(
        private val onProfileClick: (uid: String) -> Unit,
        private val onFollowClick: ((uid: String) -> Unit)) : RecyclerView.Adapter<FollowPeopleViewHolder>() {

    /**
     * Only setItems changes this list; it holds its own copy of the elements, so later changes to
     * the list passed in do not reach the adapter.
     */
    private val items = mutableListOf<User>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FollowPeopleViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: FollowPeopleViewHolder, position: Int) {
        bindItem(holder, position)
    }

    fun setItems(response: List<User>) {
        items.clear()
        items.addAll(response)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    fun bindItem(holder: FollowPeopleViewHolder, position: Int) {
        // RecyclerView passes a position from 0 until getItemCount, so the get stays in range.
        holder.bind(items.get(position), onProfileClick, onFollowClick)
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): FollowPeopleViewHolder {
        val context = parent.context
        val layoutInflater = LayoutInflater.from(context)
        // The attachToRoot flag is false because RecyclerView adds the row view to the parent
        // itself.
        val view = layoutInflater.inflate(R.layout.item_follow_people, parent, false)
        return FollowPeopleViewHolder(view)
    }
}
