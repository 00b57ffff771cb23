/*
 * Supplies a RecyclerView with one row per Hashtag in a mutable list, inflating
 * item_active_hashtag for every row and binding it through HashtagItemHolder.
 */
package flipboard.gui.bigvprofile.holder

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.model.Hashtag

class ActiveHashtagsAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Callers fill this list directly, and changing it does not update the list on screen, so a
     * notify call must follow.
     */
    var hashtags = mutableListOf<Hashtag>()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {

        val item = hashtags[pos]
        if (holder is HashtagItemHolder) {
            holder.bind(item)
        }

    }

    override fun getItemCount(): Int {
       return hashtags.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = View.inflate(viewGroup.context, R.layout.item_active_hashtag, null)
        return HashtagItemHolder(itemView)
    }

}
