/*
 * Feeds a nullable list of share-sheet hashtag entries to a RecyclerView and binds every row with
 * ShareHashTagHolder. A Hashtag entry becomes a topic cell that passes itself to onTagClick. A
 * ShareMoreHashTag entry becomes the "more" cell that calls onMoreClick. A null list shows no
 * rows.
 */
package flipboard.gui.view.sharesheethashtagview.hashtagadapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import flipboard.model.BaseShareHashTag
import flipboard.model.Hashtag
import flipboard.model.ShareMoreHashTag

/**
 * 分享页面-话题选择的适配器
 *
 */

class ShareHashTagAdapter(
    val items: List<BaseShareHashTag>?,
    val onTagClick: ((Hashtag) -> Unit)?,
    val onMoreClick: (() -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {}

    override fun getItemViewType(position: Int): Int {
        // Hashtag rows report type 0 and every other entry reports type 1, but onCreateViewHolder
        // ignores the type, so both kinds share one holder layout.
        return when (items?.get(position)) {
            is Hashtag -> 0
            else -> 1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ShareHashTagHolder.createViewHolder(parent.context)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // An entry that is neither a Hashtag nor a ShareMoreHashTag takes the empty branch, so a
        // recycled holder keeps whatever it last showed.
        when (val item: BaseShareHashTag? = items?.get(position)) {
            is Hashtag -> {
                when (holder) {
                    is ShareHashTagHolder -> {
                        holder.onBindViewHolder(position = position, shareHashTagItem = item, onClick = onTagClick)
                    }
                }
            }
            is ShareMoreHashTag -> {
                when (holder) {
                    is ShareHashTagHolder -> {
                        holder.showMoreHolder(position = position, onClick = onMoreClick)
                    }
                }
            }
            else -> {}
        }
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }
}
