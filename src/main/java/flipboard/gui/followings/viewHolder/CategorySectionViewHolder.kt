/*
 * Shows one category as a three-column grid of its publishers and topics, collapsed to six cells
 * with a switch to expand or collapse it. bind merges publishers and then topics, drops smix
 * sections, fills the adapter through submitItems, and then asks countHiddenItems how many cells
 * expanding would add. countHiddenItems reads the adapter's current items, so it must run after
 * submitItems.
 */
package flipboard.gui.followings.viewHolder

import android.view.View
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.bindView

import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R
import flipboard.model.ProfileSection
import flipboard.model.ProfileSectionCategory
import flipboard.service.FlipboardManager
import flipboard.service.isSmixSection
import flipboard.util.concat
import flipboard.util.hide
import flipboard.util.show

class CategorySectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val titleView: TextView by bindView(R.id.title)
    private val viewSwitcher: ViewSwitcher by bindView(R.id.viewswitcher_expand_collapse)
    private val expandTextView: TextView by bindView(R.id.expand_title)
    private val topicPublisherGridList: RecyclerView by bindView(R.id.topic_publisher_grid_list)

    val adapter = TopicPublisherGridListAdapter()

    /**
     * First changed position for both notify calls in the click listener.
     */
    private val maxVisibleCount = 6

    init {
        titleView.typeface = FlipboardManager.instance.boldTypeface
        topicPublisherGridList.adapter = adapter
        // The adapter decides for each position how many of the three spans a cell takes.
        topicPublisherGridList.layoutManager = GridLayoutManager(itemView.context, 3).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return adapter.getSpanSize(position, 3)
                }
            }
        }
    }

    fun bind(category: ProfileSectionCategory) {
        titleView.text = category.title
        adapter.setSectionKey(category.smixFeed)
        adapter.setSourceTitle(category.title)

        val sections = category.publishers.concat(category.topics).filterNot { isSmixSection(it.remoteid) }
        submitItems(sections, false)
        adapter.notifyDataSetChanged()

        val hiddenCount = countHiddenItems(sections)
        if (hiddenCount == 0) {
            viewSwitcher.hide()
        } else {
            viewSwitcher.show()
            // Child 0 is the collapsed state that the listener tests; resetting it matters when a
            // holder is reused.
            viewSwitcher.displayedChild = 0
            expandTextView.text = "展开全部(${hiddenCount})"
        }

        // Replaced on each bind so that it captures this category's sections.
        viewSwitcher.setOnClickListener {
            Tracker.onClick(it)
            if (viewSwitcher.displayedChild == 0) {
                submitItems(sections, true)
                // Positions from 6 on are inserted: the first six sections stay, and the range also
                // covers the trailing cell that was appended.
                adapter.notifyItemRangeInserted(maxVisibleCount, adapter.itemCount - maxVisibleCount)
                viewSwitcher.showNext()
            } else {
                submitItems(sections, false)
                // Removes the hidden count: with 10 sections, the 11 expanded cells shrink back to
                // 6.
                adapter.notifyItemRangeRemoved(maxVisibleCount, sections.size + 1 - maxVisibleCount)
                viewSwitcher.showPrevious()
            }
        }
    }

    // View type 0 wraps a section; view type 1 is the extra trailing cell.
    fun submitItems(list: List<ProfileSection>, expand: Boolean) {
        val newList = if (expand) {
            list.map { ItemDataWrapper(0, it) }.toMutableList().apply {
                add(ItemDataWrapper(1, ""))
            }
        } else {
            // Six or more sections give six cells and no trailing cell; fewer sections also get
            // the trailing cell.
            list.subList(0, minOf(list.size, maxVisibleCount)).map { ItemDataWrapper(0, it) }.toMutableList().apply {
                if (size < maxVisibleCount) {
                    add(ItemDataWrapper(1, ""))
                }
            }
        }
        adapter.setItems(newList)
    }

    /**
     * Zero when the collapsed list ends with the trailing cell or has fewer than six items;
     * otherwise it is the remaining sections plus the trailing cell that expanding adds, so 6
     * sections give 1 and 10 give 5.
     */
    fun countHiddenItems(list: List<ProfileSection>): Int {
        return when {
            (adapter.getItemViewType(adapter.itemCount - 1) == 1) -> 0
            (adapter.itemCount < maxVisibleCount) -> 0
            else -> {
                list.size + 1 - maxVisibleCount
            }
        }
    }


}
