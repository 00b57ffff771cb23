/*
 * Shows one profile category as a vertical list of followed and recommended publishers and topics,
 * each group under a header row. newInstance puts the category JSON into the arguments. onCreate
 * parses it and passes the category title to titleCallback. onCreateView then builds a
 * RecyclerView, and populateList fills a new adapter from the parsed category. titleCallback is a
 * field of the instance and is not kept in the arguments, so an instance created without
 * newInstance never reports a title.
 */
package flipboard.gui.followings

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.bindView
import flipboard.activities.FlipboardPageFragment
import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.gui.FollowButton
import flipboard.json.JsonSerializationWrapper
import flipboard.model.FeedSectionLink
import flipboard.model.ProfileSection
import flipboard.model.ProfileSectionCategory
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.util.Load
import flipboard.util.dpToPx
import rx.android.schedulers.AndroidSchedulers

class UserCategoryListFragment : FlipboardPageFragment() {

    /**
     * Stays null when the argument is absent, and then populateList attaches an adapter with no
     * rows.
     */
    private var category: ProfileSectionCategory? = null
    var titleCallback: ((String) -> Unit)? = null

    /**
     * Each row holds either a section or a header. The adapter treats a row as a header whenever
     * header is non-null.
     */
    data class ProfileSectionWrapper(val section: ProfileSection?, val header: HeaderData?)
    data class HeaderData(val text: String)

    companion object {
        /**
         * Passed as the orientation argument of LinearLayoutManager, where 1 is the value of
         * RecyclerView.VERTICAL.
         */
        private const val verticalOrientation = 1
        fun getCategoryKey() = categoryKey
        private var categoryKey = "arg.key_category"
        /**
         * If categoryData is null, getString returns null in onCreate, so category is never set.
         */
        fun newInstance(categoryData: String?, onReceiveTitleCallback: (title: String) -> Unit) =
            UserCategoryListFragment().apply {
                arguments = Bundle().apply {
                    putString(getCategoryKey(), categoryData)
                }
                titleCallback = onReceiveTitleCallback
            }
    }

    /**
     * Rows are grouped in this order: followed publishers, followed topics, recommended
     * publishers, recommended topics. A header is added only before a non-empty group. For
     * example, 2 publishers, 1 followed recommended publisher and 3 unfollowed recommended topics
     * give header plus 3 rows and header plus 3 rows, so 8 rows in all.
     */
    fun populateList(recyclerView: RecyclerView) {
        recyclerView.layoutManager = LinearLayoutManager(context, verticalOrientation, false)
        val categoryAdapter = UserCategoryListAdapter()
        category?.let { category ->
            val allItems = ArrayList<ProfileSectionWrapper>()
            val followedPublisher = ArrayList<ProfileSectionWrapper>()
            val followedTags = ArrayList<ProfileSectionWrapper>()
            val recommendPublisher = ArrayList<ProfileSectionWrapper>()
            val recommendTags = ArrayList<ProfileSectionWrapper>()
            // Follow state is read once, when the list is built, so following or unfollowing later
            // does not move a row to another group.
            val user = FlipboardManager.instance.user

            category.publishers?.also {
                followedPublisher.addAll(it.map { p -> ProfileSectionWrapper(p, null) })
            }

            category.topics?.also {
                followedTags.addAll(it.map { p -> ProfileSectionWrapper(p, null) })
            }

            // Recommended entries the user already follows are shown with the followed ones
            category.recommendPublishers?.also {
                it.map { p ->
                    ProfileSectionWrapper(p, null)
                }.forEach {
                    if (user.isSectionFollowed(it.section?.remoteid)) {
                        followedPublisher.add(it)
                    } else {
                        recommendPublisher.add(it)
                    }
                }
            }

            category.recommendTopics?.also {
                it.map { t ->
                    ProfileSectionWrapper(t, null)
                }.forEach {
                    if (user.isSectionFollowed(it.section?.remoteid)) {
                        followedTags.add(it)
                    } else {
                        recommendTags.add(it)
                    }
                }
            }

            if (followedPublisher.isNotEmpty()) {
                // The count in the header is taken after recommended entries have been merged in,
                // so it includes them.
                allItems.add(ProfileSectionWrapper(null, HeaderData("已关注媒体${followedPublisher.size}个")))
                allItems.addAll(followedPublisher)

            }
            if (followedTags.isNotEmpty()) {
                allItems.add(ProfileSectionWrapper(null, HeaderData("已关注主题${followedTags.size}个")))
                allItems.addAll(followedTags)
            }
            if (recommendPublisher.isNotEmpty()) {
                allItems.add(ProfileSectionWrapper(null, HeaderData("推荐关注媒体")))
                allItems.addAll(recommendPublisher)
            }
            if (recommendTags.isNotEmpty()) {
                allItems.add(ProfileSectionWrapper(null, HeaderData("推荐关注主题")))
                allItems.addAll(recommendTags)
            }
            // The adapter is created new on each call, so its items start empty and this call does
            // not add rows a second time.
            categoryAdapter.items.addAll(allItems)
        }

        recyclerView.adapter = categoryAdapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getString(categoryKey)?.let {
            category = JsonSerializationWrapper.readFromString(it, ProfileSectionCategory::class.java)
        }
        // The title is reported here, before the view is created. Nothing is reported if the
        // category or its title is null.
        category?.title?.let { titleCallback?.invoke(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Uses context!!, so the fragment must be attached to a context when this runs.
        val rv = RecyclerView(context!!).apply {
            layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.MATCH_PARENT
            )

            // Sets 16dp of bottom padding. Turning off clipToPadding lets rows scroll through that
            // padding while the last row can still rise above it.
            setPadding(0, 0, 0, dpToPx(context, 16f))
            clipToPadding = false
            // Context.getColor(int) exists only from API 23 (M). Older devices fall back to
            // Resources.getColor.
            setBackgroundColor(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context.getColor(R.color.white)
            } else {
                context.resources.getColor(R.color.white)
            })
        }
        // The rows are rebuilt from the parsed category each time a view is created.
        populateList(rv)
        return rv
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView by bindView(R.id.simple_text)
    }

    class CategoryItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView by bindView(R.id.title)
        val subtitleView: TextView by bindView(R.id.subtitle)
        val iconView: ImageView by bindView(R.id.icon)
        val followButton: FollowButton by bindView(R.id.followButton)
    }

    class UserCategoryListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val items = ArrayList<ProfileSectionWrapper>()
        /**
         * Header rows use type 0 and section rows use type 1. onCreateViewHolder picks the layout
         * by comparing against headerViewType.
         */
        private var headerViewType = 0
        private val itemViewType = 1

        override fun getItemViewType(position: Int): Int {
            return if (items[position].header != null) headerViewType else itemViewType
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val p = items[position]
            when (holder) {
                is HeaderViewHolder -> holder.textView.text = p.header?.text
                is CategoryItemViewHolder -> {
                    holder.titleView.text = p.section?.title
                    holder.subtitleView.text = p.section?.desc
                    // The follow button gets a link built from the row's remoteid and title, and
                    // "toc" as its source.
                    holder.followButton.sectionLink = FeedSectionLink().apply {
                        remoteid = p.section?.remoteid
                        title = p.section?.title
                    }
                    holder.followButton.setFrom("toc")
                    holder.itemView.setOnClickListener {
                        // A tap opens the section only when its remoteid is non-null. Rows without
                        // one do nothing when tapped.
                        if (null != p.section?.remoteid) {
                            DeepLinkRouter.instance.openRemoteSection(p.section!!.remoteid, "toc")
                        }
                    }
                    // A section-info request starts on every bind, including rebinds of a recycled
                    // holder. A response that arrives after the holder moved to a different row is
                    // ignored.
                    FlapClient.getSectionInfo(listOf(p.section?.remoteid))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // position is the value captured at bind time. If the holder has been
                            // rebound since then, the response is dropped.
                            if (holder.adapterPosition != position) return@subscribe
                            // A valid response uses the author image of the first returned
                            // section, or that section's image if there is no author image. An
                            // invalid response falls back to the cover URL stored in the row's own
                            // section.
                            val coverUrl = if (it.isValid()) {
                                val section = it.sections.firstOrNull()
                                section?.authorImageURL ?: section?.imageURL
                            } else {
                                p.section?.coverImageURL
                            }
                            Load.with(holder.itemView.context).load(coverUrl).withDefaults().into(holder.iconView)
                        },{
                            // A failed request is only logged. The icon is not loaded, and the row
                            // stays bound.
                            it.printStackTrace()
                        })
                }
            }
        }

        /**
         * Header rows inflate user_category_list_header, and every other type inflates
         * category_section_item.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == headerViewType) {
                HeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.user_category_list_header, parent, false))
            } else {
                CategoryItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.category_section_item, parent, false))
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }
}
