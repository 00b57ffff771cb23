/*
 * Shows a category's publishers and topics as one scrolling list, each group headed by a title
 * row. newInstance stores the Category in the fragment arguments. onResume installs a vertical
 * layout manager and builds the list once. ListAdapter mixes title rows and section rows by view
 * type. While attached to the RecyclerView, the adapter listens on the default EventBus for
 * follow-state changes and redraws the matching section rows.
 */
package flipboard.gui.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.bindView

import com.bytedance.applog.tracker.Tracker

import flipboard.activities.FlipboardFragment
import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.gui.FollowButton
import flipboard.model.Category
import flipboard.model.FeedSectionLink
import flipboard.model.Section
import flipboard.model.SectionFollowStateChangedEvent
import flipboard.util.LetterSpacingUtils
import flipboard.util.Load
import flipboard.util.safeRegister

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CategoryFragment : FlipboardFragment() {

    private var category: Category? = null

    private val recyclerView: RecyclerView by bindView(R.id.recycler_view)

    private fun populateList() {
        // The category stays null if the argument is missing or is not a Category, and then the
        // list comes out empty.
        category = arguments?.getSerializable("category") as? Category
        val listItems = mutableListOf<Any>()
        val sections = mutableListOf<Section>()
        val publishers = mutableListOf<Section>()
        val topics = mutableListOf<Section>()

        // Null publishers or topics lists are skipped, so an absent group adds neither its title
        // nor its rows.
        category?.let {
            if (it.publishers != null) {
                publishers.addAll(it.publishers!!)
            }
        }
        category?.let {
            if (it.topics != null) {
                topics.addAll(it.topics!!)
            }
        }

        // Each non-empty group adds a title row followed by its sections; for example, 2
        // publishers and 3 topics give 7 items: title, 2 sections, title, 3 sections.
        if (sections.isNotEmpty()) {
            listItems.add(ItemTitle("已关注"))
            listItems.addAll(sections)
        }
        if (publishers.isNotEmpty()) {
            listItems.add(ItemTitle("媒体"))
            listItems.addAll(publishers)
        }

        if (topics.isNotEmpty()) {
            listItems.add(ItemTitle("主题"))
            listItems.addAll(topics)
        }

        recyclerView.adapter = ListAdapter(listItems)
    }


    override fun onDestroy() {
        // Clearing the adapter makes RecyclerView call onDetachedFromRecyclerView on it, which
        // unregisters it from EventBus.
        recyclerView.adapter = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The layout manager serves as a once-only flag: the list is built on the first resume
        // only, and later resumes keep the existing adapter.
        if (recyclerView.layoutManager == null) {
            recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            populateList()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_category, container, false)
    }

    data class ItemTitle(val title: String)

    class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val title: TextView by bindView(R.id.title)

        fun bind(position: Int, item: ItemTitle) {
            this.title.text = item.title
        }
    }

    class SectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val title: TextView by bindView(R.id.title)
        private val subTitle: TextView by bindView(R.id.subtitle)
        private val icon: ImageView by bindView(R.id.icon)
        private val followButton: FollowButton by bindView(R.id.followButton)


        fun bind(section: Section) {

            this.title.text = section.title
            this.subTitle.text = section.description

            LetterSpacingUtils.applyLetterSpacing(subTitle)

            // A fresh link carrying only remoteid and title is given to the follow button on every
            // bind, so a recycled holder acts on the section it now shows. The button's from field
            // gets the same source string that is passed when the section is opened.
            this.followButton.sectionLink = FeedSectionLink().apply {
                remoteid = section.remoteid
                title = section.title
            }
            followButton.from = "glossary"
            // The author image wins when it is present and not blank; otherwise imageURL is used.
            // If both are null, nothing is loaded and the icon is cleared.
            if (section.authorImageURL.isNullOrBlank()) {
                section.imageURL?.also {
                    Load.with(icon.context).load(it).into(icon)
                } ?: icon.setImageDrawable(null)
            } else {
                section.authorImageURL?.also {
                    Load.with(icon.context).load(it).into(icon)
                }
            }

            // A tap records the click with the tracker and opens the section by its remoteid
            // through DeepLinkRouter.
            itemView.setOnClickListener {
                Tracker.onClick(it)
                DeepLinkRouter.instance.openRemoteSection(section.remoteid, "glossary")
            }
        }
    }

    class ListAdapter(private val dataList: List<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val typeSection = 1
        private val typeTitle = 2

        /**
         * Anything that is not an ItemTitle is treated as a section row. dataList may therefore
         * hold only ItemTitle and Section objects, or the cast in onBindViewHolder throws.
         */
        override fun getItemViewType(position: Int): Int {
            return when (dataList[position]) {
                is ItemTitle -> typeTitle
                else -> typeSection
            }
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            // Registration lasts only while the adapter is attached; it is paired with the
            // unregister in onDetachedFromRecyclerView, so a removed adapter stops getting events.
            EventBus.getDefault().safeRegister(this)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is SectionViewHolder -> {
                    (dataList[position] as Section).also {
                        holder.bind(it)
                    }
                }
                is TitleViewHolder -> {
                    (dataList[position] as ItemTitle).also {
                        holder.bind(position, it)
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == typeTitle) {
                val context = parent.context
                val inflater = LayoutInflater.from(context)
                val view = inflater.inflate(R.layout.item_category_title, parent, false)
                TitleViewHolder(view)
            } else {
                val context = parent.context
                val inflater = LayoutInflater.from(context)
                val view = inflater.inflate(R.layout.category_section_item, parent, false)
                SectionViewHolder(view)
            }
        }

        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            super.onDetachedFromRecyclerView(recyclerView)
            EventBus.getDefault().unregister(this)
        }

        /**
         * Runs on the main thread, where RecyclerView updates belong. Every Section whose remoteid
         * equals the event's id is rebound, so its follow button shows the new state.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onSectionFollowStatedChanged(event: SectionFollowStateChangedEvent) {
            dataList.forEachIndexed { index, d ->
                if (d is Section) {
                    if (event.remoteId.equals(d.remoteid)) {
                        notifyItemChanged(index)
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            return dataList.size
        }
    }


    companion object {
        /**
         * Stores the category as a Serializable argument under the key populateList reads, so a
         * recreated fragment still has it.
         */
        fun newInstance(category: Category): CategoryFragment {
            return CategoryFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("category", category)
                }
            }
        }
    }
}
