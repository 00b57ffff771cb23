/*
 * Shows a list of ItemDataWrapper entries as either topic/publisher grid cells (type 0) or
 * follow-more cells (type 1). Each wrapper's type picks the view type, and realData is cast to
 * match the holder: a ProfileSection for grid cells, a String for follow-more cells.
 */
package flipboard.gui.followings.viewHolder

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.model.ProfileSection
import flipboard.util.FlipboardUtil
import flipboard.util.Log

class TopicPublisherGridListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val log = Log.create("TopicPublisherGridListAdapter", FlipboardUtil.isCdnLogEnabled())
    /**
     * Wrappers in display order; position i in the RecyclerView is items[i].
     */
    val items = mutableListOf<ItemDataWrapper>()
    private var sectionKey: String? = null
    private var sourceTitle: String? = null

    /**
     * Replaces the contents in place and calls no notify method.
     */
    fun setItems(data: List<ItemDataWrapper>) {
        items.clear()
        items.addAll(data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> TopicPublisherGridItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.topic_publisher_grid_item, parent, false)
            )
            1 -> {
                FollowMoreViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_following_follow_more, parent, false)
                )
            }
            else -> throw IllegalStateException()
        }
    }


    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].type

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = items[position]
        when (holder) {
            is TopicPublisherGridItemViewHolder -> {
                // A wrapper whose type is 0 must carry a ProfileSection, or this cast throws
                // ClassCastException.
                holder.bind(data.realData as ProfileSection)
            }

            is FollowMoreViewHolder -> {
                // A type 1 wrapper must carry a String category.
                holder.bindCategory(data.realData as String)
            }
        }
    }

    /**
     * Every position takes a single span whatever the spanCount, so each cell fills one grid
     * column.
     */
    fun getSpanSize(position: Int, spanCount: Int): Int {
        return 1
    }

    fun setSectionKey(sectionKey: String?) {
        this.sectionKey = sectionKey
    }

    fun setSourceTitle(sourceTitle: String?) {
        this.sourceTitle = sourceTitle
    }
}
