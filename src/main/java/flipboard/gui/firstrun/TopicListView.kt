package flipboard.gui.firstrun

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import flipboard.cn.R
import flipboard.gui.FLTextView
import flipboard.gui.recyclerutil.LinearLayoutItemDecoration
import flipboard.gui.section.ItemDisplayUtil
import flipboard.model.ChinaFirstRunSection
import flipboard.model.FirstRunSectionGroup

class TopicListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RecyclerView(context, attrs, defStyleAttr) {

    val sectionGroups = ArrayList<FirstRunSectionGroup>()
    val selectedTopics = ArrayList<ChinaFirstRunSection>()
    var listener: (Boolean) -> Unit = {}

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Pixel spacing between rows comes from a dimension resource.
        val line = resources.getDimensionPixelSize(R.dimen.on_boarding_category_decoration)
        addItemDecoration(LinearLayoutItemDecoration(line))
        adapter = TopicAdapter()
    }

    // At least two selected topics are required to continue
    fun updateSelection() {
        if (selectedTopics.size >= 2) {
            listener.invoke(true)
        } else {
            listener.invoke(false)
        }
    }

    companion object {
        /**
         * These view type ids only need to differ from each other.
         */
        private var topicViewType = 1
        private var termsViewType = 2

        fun getTopicViewType(): Int {
            return topicViewType
        }

        fun getTermsViewType(): Int {
            return termsViewType
        }
    }

    inner class TopicAdapter : RecyclerView.Adapter<ViewHolder>() {
        override fun getItemViewType(position: Int): Int {
            // The position one past the last group is the terms footer. With no groups the count
            // is 1 and position 0 is the footer.
            return if (position == sectionGroups.size) {
                getTermsViewType()
            } else {
                getTopicViewType()
            }
        }

        // The terms footer follows the section groups
        override fun getItemCount(): Int {
            return sectionGroups.size + 1
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return if (viewType == getTermsViewType()) {
                TermsVh(LayoutInflater.from(parent.context).inflate(R.layout.item_first_run_terms, parent, false))
            } else {
                TopicVh(LayoutInflater.from(parent.context).inflate(R.layout.item_on_boarding_topic_section, parent, false))
            }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            when (holder) {
                is TopicVh -> {
                    val group = sectionGroups[position]
                    val view = holder.itemView as TopicSectionView
                    view.initSectionGroup(group)
                    // Alternate the layout side from row to row
                    view.position =
                            if (position % 2 == 0) TopicSectionView.Position.RIGHT else TopicSectionView.Position.LEFT
                    // This is reassigned on every bind, so a recycled row only reports for its
                    // current group. selectedTopics is never cleared on recycle.
                    view.listener = { isSelected, selectedSection ->
                        if (isSelected) {
                            selectedTopics.add(selectedSection)
                        } else {
                            // remove drops only the first equal entry.
                            selectedTopics.remove(selectedSection)
                        }
                        updateSelection()
                    }
                }
                is TermsVh -> {
                    val itemView = holder.itemView
                    // If the footer layout root is not an FLTextView, the terms text is left
                    // unset.
                    if (itemView is FLTextView) {
                        ItemDisplayUtil.setupTermsText(itemView)
                    }
                }
            }
        }
    }

    inner class TopicVh(itemView: View) : ViewHolder(itemView)

    inner class TermsVh(itemView: View) : ViewHolder(itemView)
}
