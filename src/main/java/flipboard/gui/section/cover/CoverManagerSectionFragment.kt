/*
 * Shows one profile section category as chips: followed topics and publishers under one heading,
 * and recommended ones under another. Once the view exists, the category's four lists are copied
 * into a mutable CoverCategory. updateSections flattens that copy into the shared items list that
 * SectionAdapter reads, adding title and divider rows tagged by type string. Tapping a recommended
 * chip follows it and moves it into the followed lists with a new type. Tapping a followed chip
 * unfollows and removes it, and both paths then rebuild items.
 */
package flipboard.gui.section.cover

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.bindView

import flipboard.activities.FlipboardFragment
import flipboard.cn.R
import flipboard.cn.UserInterestsTracker
import flipboard.gui.FLTextView
import flipboard.gui.FlowLayout
import flipboard.model.FeedSectionLink
import flipboard.model.ProfileSection
import flipboard.model.ProfileSectionCategory
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.FlipboardUtil
import flipboard.util.Log

class CoverManagerSectionFragment : FlipboardFragment() {
    private val log = Log.create("CoverManagerSectionFragment", FlipboardUtil.isCdnLogEnabled())

    /**
     * Must be set before onViewCreated; if it is null the fragment shows only an empty flow.
     */
    var sectionCategory: ProfileSectionCategory? = null
    private var active = true
    /**
     * Working copy of the category lists, null until onViewCreated runs with a category, so the
     * tap handlers' safe calls do nothing before that.
     */
    private var coverCategory: CoverCategory? = null

    private val titleView by bindView<FLTextView>(R.id.title)
    private val titleContainer by bindView<LinearLayout>(R.id.title_container)
    private val flowLayout by bindView<FlowLayout>(R.id.flow_layout)

    /**
     * The adapter holds this same list object, so clearing and refilling it followed by
     * notifyDataSetChanged updates the display.
     */
    private val items = mutableListOf<ProfileSection>()
    private val adapter = SectionAdapter(items, { item ->
        val section = FeedSectionLink().apply {
            remoteid = item.remoteid
            title = item.title
        }
        FlipboardManager.instance.user.followSectionAsyncLocally(Section(section), true, true, CoverManagerSheetView.manageTag)
        // Only recommended publishers become publishers; every other recommended item is treated
        // as a topic.
        if (item.type == recommendPublisherType) {
            coverCategory?.recommendPublishers?.remove(item)
            // The copy carries the followed type, so getView draws it as a followed chip with the
            // unfollow action instead of the recommend one.
            val newItem = item.copy(type = publisherType)
            // A category with no followed publishers may hold null here, so a new list is created
            // instead of appending.
            if (coverCategory?.publishers == null) {
                coverCategory?.publishers = mutableListOf(newItem)
            } else {
                coverCategory?.publishers?.add(newItem)
            }
            UserInterestsTracker.onPublisherSectionSubscribed(sectionCategory?.title)
        } else {
            coverCategory?.recommendTopics?.remove(item)
            val newItem = item.copy(type = topicType)
            if (coverCategory?.topics == null) {
                coverCategory?.topics = mutableListOf(newItem)
            } else {
                coverCategory?.topics?.add(newItem)
            }
            UserInterestsTracker.onTopicSectionSubscribed(sectionCategory?.title)
        }
        updateSections(coverCategory)
    }, { item ->
        FlipboardManager.instance.user.unfollowSectionAsync(item.remoteid, true, CoverManagerSheetView.manageTag, null)
        // Anything not typed as a topic is removed from publishers, and the item is not put back
        // into the recommended lists.
        if (item.type == topicType) {
            coverCategory?.topics?.remove(item)
        } else {
            coverCategory?.publishers?.remove(item)
        }
        UserInterestsTracker.onSectionUnsubscribed(sectionCategory?.title)
        updateSections(coverCategory)
    })

    var controller: CoverManagerController? = null

    /**
     * Example: topics [A], publishers [B], recommendTopics empty, recommendPublishers [C] gives
     * [followed title, A, divider, B, recommend title, C]; a divider appears only when both lists
     * of a group are non-empty.
     */
    private fun updateSections(category: CoverCategory?) {
        // A null category leaves items and the display unchanged.
        category ?: return
        if (items.isNotEmpty()) {
            items.clear()
        }

        // The group heading is added only when at least one of the two lists has entries.
        if (!category.topics.isNullOrEmpty() || !category.publishers.isNullOrEmpty()) {
            val topicTitle = resources.getString(R.string.cover_manager_section_title)
            items.add(ProfileSection(topicTitle, null, titleType))

            if (!category.topics.isNullOrEmpty()) {
                category.topics?.let { items.addAll(it) }
                if (!category.publishers.isNullOrEmpty()) {
                    items.add(ProfileSection(null, null, dividerType))
                }
            }

            if (!category.publishers.isNullOrEmpty()) {
                category.publishers?.let { items.addAll(it) }
            }
        }

        if (!category.recommendTopics.isNullOrEmpty() || !category.recommendPublishers.isNullOrEmpty()) {
            val recommendTitle = resources.getString(R.string.cover_manager_section_recommend)
            items.add(ProfileSection(recommendTitle, null, titleType))

            if (!category.recommendTopics.isNullOrEmpty()) {
                items.addAll(category.recommendTopics)
                if (!category.recommendPublishers.isNullOrEmpty()) {
                    items.add(ProfileSection(null, null, dividerType))
                }
            }

            if (!category.recommendPublishers.isNullOrEmpty()) {
                items.addAll(category.recommendPublishers)
            }
        }
        adapter.notifyDataSetChanged()
    }

    private fun logEnterUsage() {
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.item_manage).submit()
    }

    private fun logExitUsage() {
        UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.item_manage).submit()
    }

    /**
     * Enter is logged on create and exit on detach, so each attach cycle yields one pair.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logEnterUsage()
    }

    override fun onDetach() {
        super.onDetach()
        logExitUsage()
    }

    /**
     * The bindView properties resolve against the inflated view, so they are used here rather than
     * in onCreate.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        titleView.typeface = FlipboardManager.instance.boldTypeface
        sectionCategory?.let { category ->
            titleView.text = category.title
            titleContainer.setOnClickListener {
                controller?.refresh()
            }
            // toMutableList copies let follow and unfollow edit lists without touching
            // sectionCategory; argument order matches CoverCategory's, recommendPublishers before
            // recommendTopics.
            coverCategory = CoverCategory(category.topics?.toMutableList(),
                    category.publishers?.toMutableList(),
                    category.recommendPublishers?.toMutableList(),
                    category.recommendTopics?.toMutableList())
            updateSections(coverCategory)
        }
        flowLayout.setAdapter(adapter)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_cover_manager_section, container, false)
    }

    /**
     * Rows come from dataList by position; the two callbacks are passed in by the fragment and run
     * when a chip is tapped.
     */
    class SectionAdapter(
            private val dataList: List<ProfileSection>,
            val followAction: (item: ProfileSection) -> Unit,
            val unFollowAction: (item: ProfileSection) -> Unit
    ) : BaseAdapter() {
        override fun getItem(position: Int): ProfileSection = dataList[position]

        override fun getCount(): Int = dataList.size

        /**
         * Ids are positions, so they are not stable across rebuilds of the list.
         */
        override fun getItemId(position: Int): Long = position.toLong()

        /**
         * convertView is ignored and each call inflates a fresh view; topic, publisher and any
         * unrecognised type fall to the followed-chip branch.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = dataList[position]
            return when (item.type) {
                titleType -> {
                    createTitleView(item, parent)
                }
                dividerType -> {
                    createDividerView(parent)
                }
                recommendPublisherType -> {
                    createRecommendView(item, parent)
                }
                recommendTopicType -> {
                    createRecommendView(item, parent)
                }
                else -> {
                    createTopicView(item, parent)
                }
            }
        }

        private fun createTitleView(item: ProfileSection, parent: ViewGroup): View {
            val inflater = LayoutInflater.from(parent.context)
            val v = inflater.inflate(R.layout.profile_title_item, parent, false)
            val textView = v.findViewById<FLTextView>(R.id.title)
            textView.typeface = FlipboardManager.instance.boldTypeface
            textView.text = item.title
            return v
        }

        private fun createTopicView(item: ProfileSection, parent: ViewGroup): View {
            val inflater = LayoutInflater.from(parent.context)
            val v = inflater.inflate(R.layout.profile_topic_item_cover, parent, false)
            v.findViewById<TextView>(R.id.topic_title).text = item.title
            v.setOnClickListener {
                unFollowAction.invoke(item)
            }
            return v
        }

        private fun createDividerView(parent: ViewGroup): View {
            val inflater = LayoutInflater.from(parent.context)
            return inflater.inflate(R.layout.profile_divider_line, parent, false)
        }

        private fun createRecommendView(item: ProfileSection, parent: ViewGroup): View {
            val inflater = LayoutInflater.from(parent.context)
            val v = inflater.inflate(R.layout.profile_recommend_item, parent, false)
            v.findViewById<TextView>(R.id.topic_title).text = item.title
            v.setOnClickListener {
                followAction.invoke(item)
            }
            return v
        }
    }

    /**
     * The followed lists are var because following into an empty list replaces null with a new
     * list; the recommended lists are only shrunk in place.
     */
    class CoverCategory(
            var topics: MutableList<ProfileSection>?,
            var publishers: MutableList<ProfileSection>?,
            val recommendPublishers: MutableList<ProfileSection>?,
            val recommendTopics: MutableList<ProfileSection>?
    )

    /**
     * Type strings stored in ProfileSection.type that pick a row's layout and the list a tapped
     * item moves between.
     */
    companion object {
        private val titleType = "title"
        private val publisherType = "publisher"
        private val topicType = "topic"
        private val recommendPublisherType = "recommend_publisher"
        private val recommendTopicType = "recommend_topic"
        private val dividerType = "divider"
    }
}
