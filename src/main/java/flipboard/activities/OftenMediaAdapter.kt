/*
 * Renders the activity's shared list by each element's itemType: an empty row, a title row, or,
 * for every other value, a section row. History and recommend titles share one layout and differ
 * only in how the holder binds them. The list is read as given and never copied, so whoever
 * changes it must notify the adapter. showHistory is read at bind time, so a change to it takes
 * effect only after a rebind.
 */
package flipboard.activities

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import flipboard.cn.R
import flipboard.model.SectionInfo

class OftenMediaAdapter(
    private val mediaItems: List<SectionInfo>,
    private val onItemClick: ((SectionInfo) -> Unit)?,
    private val onClearHistory: (() -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Decides whether the history title shows its clear button; it is set by the activity after
     * history loads or is cleared.
     */
    var showHistory = false

    companion object {
        const val TYPE_EMPTY = 1
        const val TYPE_TITLE_NORMAL = 2
        const val TYPE_TITLE_RECOMMEND = 3
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_EMPTY -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.activity_often_media_item_empty, parent, false)
                OftenMediaEmptyHolder(view)
            }
            TYPE_TITLE_NORMAL, TYPE_TITLE_RECOMMEND -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.activity_often_media_item_title, parent, false)
                OftenMediaTitleHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.activity_often_media_item, parent, false)
                OftenMediaItemHolder(view)
            }

        }
    }

    /**
     * Empty rows get no binding and no click listener; title rows get no click listener either, as
     * their SectionInfo carries no remoteid.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The same element drives both getItemViewType and binding, so holder type and data agree.
        val mediaInfo = mediaItems[position]
        if (holder is OftenMediaItemHolder) {
            holder.bindItem(mediaInfo)
            // The listener is set again on each bind so a recycled row opens its current section.
            holder.itemView.setOnClickListener {
                Tracker.onClick(it)
                onItemClick?.invoke(mediaInfo)
            }
        }
        if (holder is OftenMediaTitleHolder) {
            holder.bind(mediaInfo, showHistory, onClearHistory)
        }
    }

    override fun getItemCount(): Int {
        return mediaItems.size
    }

    override fun getItemViewType(position: Int): Int {
        return mediaItems[position].itemType
    }

}
