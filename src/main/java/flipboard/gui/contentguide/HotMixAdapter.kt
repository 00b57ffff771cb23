/*
 * Feeds a list of section items into a RecyclerView, picking the video layout and holder for items
 * whose itemType is "video" and the feed-item layout for all others. Each holder gets the
 * adapter's navFrom when created and again on every bind, then fills itself from the item at its
 * position. Binding also sets the row's top margin: zero for video rows and the hotmix spacing
 * dimension for the rest. The items list is read on every call, so a caller that replaces it must
 * notify the adapter.
 */
package flipboard.gui.contentguide

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.model.SectionItem

class HotMixAdapter : RecyclerView.Adapter<HotMixItemBaseViewHolder>() {
    var items: List<SectionItem>? = null
    /**
     * Must be set before the first holder is created. Each holder copies it at creation and again
     * on each bind.
     */
    lateinit var navFrom: String

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HotMixItemBaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The else branch builds the same holder as TYPE_NORMAL, because getItemViewType only ever
        // returns TYPE_VIDEO or TYPE_NORMAL.
        return when (viewType) {
            TYPE_NORMAL -> {
                val view = inflater.inflate(R.layout.content_guide_feed_item, parent, false)
                HotMixItemBaseViewHolder(view).apply { navFrom = this@HotMixAdapter.navFrom }
            }
            TYPE_VIDEO -> {
                val view = inflater.inflate(R.layout.content_guide_hotmix_video_item, parent, false)
                HotMixVideoItemViewHolder(view).apply { navFrom = this@HotMixAdapter.navFrom }
            }
            else -> {
                val view = inflater.inflate(R.layout.content_guide_feed_item, parent, false)
                HotMixItemBaseViewHolder(view).apply { navFrom = this@HotMixAdapter.navFrom }
            }
        }
    }

    override fun onBindViewHolder(holder: HotMixItemBaseViewHolder, position: Int) {
        holder.navFrom = navFrom
        holder.bind(items?.get(position))

        // RecyclerView.LayoutParams extends MarginLayoutParams, so the cast holds for views
        // attached by this adapter.
        val layoutParams = holder.itemView?.layoutParams as ViewGroup.MarginLayoutParams
        if (getItemViewType(position) == TYPE_VIDEO) {
            layoutParams.topMargin = 0
        } else {
            // If the context or resources are null, the margin falls back to 0.
            layoutParams.topMargin = holder.itemView.context?.resources?.getDimensionPixelSize(R.dimen.content_guide_hotmix_space) ?: 0
        }
    }

    override fun getItemCount(): Int = items?.size ?: 0 //根据资源数量设置数据总条数

    /**
     * For example, itemType "video" gives 0, while "article" or a null type gives 1.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items?.get(position)
        return when(item?.itemType) {
            "video" -> TYPE_VIDEO
            else -> TYPE_NORMAL
        }
    }

    /**
     * HotMixSectionViewHolder's span lookup tests against TYPE_NORMAL, so any other value counts
     * as a full-width video row.
     */
    companion object {
        const val TYPE_NORMAL = 1
        const val TYPE_VIDEO = 0
    }
}
