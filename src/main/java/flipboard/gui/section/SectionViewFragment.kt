/*
 * Shows one section's feed items as flippable pages, building the pages as items arrive. onCreate
 * resolves the section and an ad manager from the fragment arguments. onCreateView builds the
 * FlipView and adapter and subscribes to the section's item events. On the main thread those
 * events queue items in ungroupedItems, turn them into Group pages in groups and hand the adapter
 * a copy. On a computation thread they then request commentary after a refresh. Page changes
 * report ad impressions and fetch more items near the end; over-flipping the head page refreshes,
 * and clicks open item, video, subsection or option screens.
 */
package flipboard.gui.section

import android.annotation.TargetApi
import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.bytedance.applog.tracker.Tracker
import com.flipboard.bottomsheet.commons.MenuSheetView
import flipboard.activities.FlipboardActivity
import flipboard.activities.FlipboardPageFragment
import flipboard.activities.ItemOptionsSheet
import flipboard.activities.SubsectionActivity
import flipboard.app.FeatureToggle
import flipboard.app.FlipboardApplication
import flipboard.cn.R
import flipboard.flip.FlipView
import flipboard.flip.ViewPagerInterface
import flipboard.gui.section.item.SectionViewHolder
import flipboard.model.Ad
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.service.FLAdManager
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.Section.SectionItemEvent
import flipboard.service.Section.SectionItemMessage
import flipboard.toolbox.getColorCompat
import flipboard.toolbox.rx.BindTransformer
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActivityUtil
import flipboard.util.FlipboardUtil
import flipboard.util.VideoUtil
import flipboard.util.share.SocialHelper
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicInteger
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * A fragment that shows a section as flippable pages.
 */
class SectionViewFragment : FlipboardPageFragment(), View.OnClickListener, View.OnLongClickListener,
        Toolbar.OnMenuItemClickListener, FlipView.OnOverFlipListener {


    /**
     * Looked up in onCreate by the id argument; stays null when the user has no such section, and
     * then onCreateView returns no view.
     */
    var section: Section? = null
        private set
    /**
     * Set in onCreate, so it is ready before onCreateView passes it to the adapter; an empty
     * string when the argument is absent.
     */
    private lateinit var navFrom: String
    private var fromSubsection: Boolean = false
    /**
     * Handed to SectionViewAdapter as a shared counter object; this fragment never reads or
     * changes it itself.
     */
    private val groupIndex = AtomicInteger(0)

    private val sourceExtras = Bundle(1).apply {
        putString("source", "layout")
    }

    /**
     * Keyed by the section id; it is told of each page landing, supplies the page count passed to
     * item screens and drops its pending ad in onDestroy.
     */
    private var adManager: FLAdManager? = null

    var viewPager: ViewPagerInterface? = null
        private set
    var adapter: SectionViewAdapter? = null
        private set
    /**
     * Pages built so far, in flip order; the adapter gets copies of it, so an index here matches
     * the adapter's page index. The list is cleared on every REFRESH_ENDED event.
     */
    val groups: ListSingleThreadWrapper<Group> = ListSingleThreadWrapper(ArrayList<Group>(50))
    /**
     * Items received but not yet placed on a page; they are consumed from the front with first()
     * and removeAt(0).
     */
    val ungroupedItems: ListSingleThreadWrapper<FeedItem> = ListSingleThreadWrapper(LinkedList<FeedItem>())
    private var pullToRefresh: PullToRefreshPage? = null
    private var selectedHeaderView: View? = null

    init {
        // Keeps this instance, and so groups and ungroupedItems, across configuration changes;
        // onCreateView relies on this when it checks whether groups is already filled.
        retainInstance = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        val sectionIdentifier = args?.getString(EXTRA_SECTION_ID)
        section = FlipboardManager.instance.user.getSectionById(sectionIdentifier)
        navFrom = args?.getString(EXTRA_NAV_FROM) ?: ""
        fromSubsection = args?.getBoolean(SHOW_TOOLBAR) ?: false
        // The manager may be null, so every use below checks it first.
        adManager = FLAdManager.forQuery(sectionIdentifier)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Local copy so the null check smart-casts for the whole view setup.
        val section = this.section
        if (section != null) {
            val context = inflater.context
            val viewPager = FlipView(context).apply { id = R.id.section_flip_view }
            this.viewPager = viewPager
            viewPager.apply {
                fallbackBackgroundColor = this@SectionViewFragment.resources.getColorCompat(R.color.background_light)
                setOffscreenPageLimit(3)
                setOnPageChangeListener(object : FlipView.OnPageChangeListener {
                    override fun onPageSelected(index: Int) {
                        // Each selected page reports its impressions and may trigger fetchMore.
                        trackGroupImpressions(index)
                    }

                })
                val headerClickListener = View.OnClickListener { v ->
                    Tracker.onClick(v)
                    openSubsection(v)
                }
                // Without an attached FlipboardActivity no adapter is created and no view is
                // returned.
                val activity = flipboardActivity ?: return null
                // The fragment itself is passed three times, once for each listener role the
                // adapter takes.
                val currentAdapter = SectionViewAdapter(activity, section, groupIndex, this@SectionViewFragment, this@SectionViewFragment, this@SectionViewFragment, headerClickListener, navFrom, fromSubsection)
                this@SectionViewFragment.adapter = currentAdapter
                // With retained groups, the adapter shows the existing pages at once.
                currentAdapter.setGroups(groups)

                val itemEventObservable: Observable<SectionItemEvent> = section.itemEventBus.events()

                // On first creation, the section's current items load asynchronously and are
                // wrapped as a REFRESH_ENDED event, so they take the same path as a refresh; an
                // empty or null result starts fetchNew(false). With retained groups, only new
                // events are listened to.
                val source = if (groups.isEmpty()) {
                    itemEventObservable.mergeWith(section.itemsAsync.map { items ->
                        SectionItemEvent(SectionItemMessage.REFRESH_ENDED, items, null, false)
                    }.doOnNext { sectionItemEvent ->
                        val items = sectionItemEvent.items
                        if (items == null || items.isEmpty()) {
                            section.fetchNew(false)
                        }
                    })
                } else {
                    itemEventObservable
                }
                // Page building runs on the main thread, because groups, ungroupedItems and the
                // adapter are touched there; BindTransformer ties the subscription to this
                // fragment.
                source.observeOn(AndroidSchedulers.mainThread())
                        .compose<SectionItemEvent>(BindTransformer.bindFragment<SectionItemEvent>(this@SectionViewFragment))
                        .doOnNext { itemEvent ->
                            if (itemEvent.notifyUi && itemEvent.message == SectionItemMessage.NEW_ITEM) {
                                // A NEW_ITEM is only queued when it asks for a UI update; a
                                // refresh replaces all queued items and all pages.
                                ungroupedItems.add(itemEvent.item)
                            } else if (itemEvent.message == SectionItemMessage.REFRESH_ENDED) {
                                groups.clear()
                                ungroupedItems.clear()
                                // A REFRESH_ENDED event must carry a non-null items list.
                                ungroupedItems.addAll(itemEvent.items!!)
                            }
                        }
                        .doOnNext { itemEvent ->
                            // cover stories
                            if (!ungroupedItems.isEmpty() && itemEvent.message == SectionItemMessage.REFRESH_ENDED && FlipboardApplication.instance.isOrientationUnlocked() && section.isCoverStories) {
                                // Cover stories take the first three posts out of the queue into a
                                // cover page, which becomes the first page because groups was just
                                // cleared. For example, queue [post A, image B, post C, post D,
                                // post E] gives a cover of A, C and D and leaves [B, E].
                                val posts: MutableList<FeedItem> = ArrayList<FeedItem>(3)
                                val iterator = ungroupedItems.iterator()
                                while (iterator.hasNext()) {
                                    val item = iterator.next()
                                    if (item.isPost) {
                                        posts.add(item)
                                    }
                                    if (posts.size >= 3) {
                                        break
                                    }
                                }
                                ungroupedItems.removeAll(posts)
                                groups.add(Grouper.createBackupCover(section, posts, null))
                            }
                            // While orientation is locked and more items may come, a page is only
                            // built once at least 3 items are queued. For example, 2 queued items
                            // wait for the next event, while at EOF a single item still makes a
                            // page.
                            val minPageSize = if (FlipboardApplication.instance.isOrientationLocked &&
                                            !section.isEOF) 3 else 1
                            // create pagebox groups
                            while (ungroupedItems.size >= minPageSize) {
                                // create one or more group. Examine the first item
                                val firstItem: FeedItem = ungroupedItems.first()
                                // A group item expands into one or more franchise pages and
                                // consumes only that one queued item.
                                if (firstItem.isGroup) {
                                    // create one or more franchise groups
                                    val franchiseGroups = Grouper.createFranchiseGroups(section, ungroupedItems.first(), groups, width, height)
                                    for (group in franchiseGroups) {
                                        groups.add(group)
                                    }
                                    ungroupedItems.removeAt(0)
                                } else {
                                    // The loop ends only when the queue drops below minPageSize or
                                    // null is returned, so each non-null result must remove the
                                    // items it placed from ungroupedItems. Pages are sized by the
                                    // FlipView's current width and height.
                                    val pageGroup = Grouper.createPageGroup(section, ungroupedItems, groups,
                                            ArrayList(), width, height, false)
                                    // Leaves the remaining items queued for a later event.
                                    if (pageGroup == null) {
                                        // something is wrong
                                        break
                                    }
                                    groups.add(pageGroup)
                                }
                            }
                            // The adapter only gets a new list for the first page or after a
                            // refresh; otherwise it keeps the list it last received.
                            if (groups.size == 1 || itemEvent.message == SectionItemMessage.REFRESH_ENDED) {
                                // first group or after refresh
                                val groupsAndLoading: ListSingleThreadWrapper<Group> = ListSingleThreadWrapper<Group>(ArrayList<Group>(groups.size + 1))
                                groupsAndLoading.addAll(groups)
                                if (!section.isEOF) {
                                    // don't do spinner if we know there's no more.
                                    groupsAndLoading.add(Grouper.createLoadingGroup())
                                }
                                this@SectionViewFragment.adapter?.apply { this.setGroups(groupsAndLoading) }
                            }
                        }
                        .observeOn(Schedulers.computation())
                        .doOnNext { itemEvent ->
                            if (itemEvent.message == SectionItemMessage.REFRESH_ENDED) {
                                // Each item plus the item it refers to is mapped to its primary
                                // item before commentary is requested. For example, 10 items, 2 of
                                // which refer to another item, give 12 entries.
                                val items: MutableList<FeedItem> = itemEvent.items!!.toMutableList()
                                for (i in itemEvent.items!!) {
                                    val refersTo = i.refersTo
                                    if (refersTo != null) {
                                        items.add(refersTo)
                                    }
                                }
                                val parentItems = ArrayList<FeedItem>(items.size)
                                for (i in items) {
                                    parentItems.add(i.primaryItem)
                                }
                                FlipboardManager.instance.fetchCommentaryForItems(parentItems)
                            }
                        }
                        .subscribe({ }, { e -> log.warning("Section item event stream ended with an error: $e") })
                // setAdapter here is the FlipView's, called inside its apply block.
                setAdapter(currentAdapter)
                // The head page shows pull-to-refresh state, driven by this fragment's over-flip
                // callbacks; the tail page is a plain dark view.
                val pullToRefresh = inflater.inflate(R.layout.pull_to_refresh, container, false) as PullToRefreshPage
                this@SectionViewFragment.pullToRefresh = pullToRefresh
                viewPager.setHeadPage(pullToRefresh, this@SectionViewFragment)
                val tail = View(context)
                tail.setBackgroundColor(this@SectionViewFragment.resources.getColorCompat(R.color.background_material_dark))
                viewPager.setTailPage(tail, null)
                return viewPager
            }
        }
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        if (adManager != null) {
            // Drops any ad the manager still holds once the fragment is gone.
            adManager!!.discardPendingAd()
        }
    }

    fun resetState() {
    }

    fun prepareRefresh() {
    }

    /** Binds the page on screen again, so it shows the items' and the audio player's current state. */
    fun refresh() {
        (viewPager?.currentView as? SectionPage)?.applyItems()
    }

    /** Binds the first page, which holds the section cover, again while it is on screen. */
    fun refreshSectionCover() {
        if (viewPager?.currentItem == 0) refresh()
    }

    /**
     * Returns false, so the long press is not consumed, while touch tracking is on or there is no
     * pager.
     */
    override fun onLongClick(clickedView: View): Boolean {
        val flip = FlipboardManager.instance
        if (flip.isTouchTracking || viewPager == null) {
            return false
        }
        val activity = flipboardActivity
        if (activity != null && activity.isActive()) {
            UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general)
                    .set(UsageEvent.CommonEventData.type, UsageEvent.EventAction.long_click)
                    .set(UsageEvent.CommonEventData.section_id, section?.sectionId)
                    .submit()
            // Every view wired to this listener must be a SectionViewHolder, or this cast throws.
            val feedItem: FeedItem? = (clickedView as SectionViewHolder).item
            // The debug sheet is only built while trackRunnables is on.
            val debugSheet: MenuSheetView? = if (flip.trackRunnables) getDebugSheet(clickedView) else null
            // The tuning menu is only offered in the international edition; it anchors at the
            // first visible view among these ids, in this order.
            val listener = if (FeatureToggle.isInternationalEdition()) ItemOptionsSheet.OnTuningMenuClickedListener {
                // anchor the tuning menu at the first visible caret or title view
                val fromLocationListener = intArrayOf(R.id.attribution_caret, R.id.post_caret, R.id.home_feed_cover_caret, R.id.item_native_ad_promoted_caret, R.id.title, R.id.home_feed_cover_item_text)
                for (id in fromLocationListener) {
                    val tag = clickedView.findViewById<View>(id)
                    if (section != null && feedItem != null && tag != null && tag.visibility == View.VISIBLE) {
                        section?.let { FlipboardUtil.showFeedTuningMenu(it, feedItem, tag, "layout_long_click") }
                        break
                    }
                }
            } else {
                null
            }
            // The sheet is shown and true consumes the long press.
            ItemOptionsSheet.showOptionsSheet(flipboardActivity, section, feedItem, "layout", debugSheet, listener)
            return true
        }
        return false
    }

    fun onPageboxClick(view: View) {

    }

    override fun onClick(view: View) {
        Tracker.onClick(view)
        // Clickable views must carry their FeedItem as the tag.
        val item = view.tag as FeedItem?
        if (item == null) {
            log.warning("View had a null tag, can't handle click")
            return
        }
        val section = this.section
        if (section != null) {
            // Unless the detail-to-detail setting is on or orientation is locked, a single item
            // opens: a video through VideoUtil, anything else through an item intent.
            if (!FlipboardManager.instance.settingsPrefs.getBoolean("detail_to_detail_on_phone", false) && !FlipboardApplication.instance.isOrientationLocked) {
                if (item.isVideo) {
                    VideoUtil.openVideo(activity, item, section.sectionId, true)
                    return
                }
                val intent = ActivityUtil.createItemIntent(activity ?: view.context, item.id, section.sectionId, ActivityUtil.isItemFree(view.context, item), true, "layout")
                startItemActivity(intent, item, view)
                return
            }
            // Otherwise an id list of all items across the pages is passed along with the item.
            val toc: ArrayList<String> = ArrayList<String>()
            for (g in groups) {
                for (c in g.items) {
                    // Items without a type and section items add nothing. An album adds at most
                    // its first 5 children, so 8 children add 5 ids. Any other item adds its own
                    // id, or, when that is null, the ids of the items referring to it.
                    if (c.type == null) {
                        continue
                    } else if (c.isSection) {
                        continue
                    } else if (c.isAlbum) {
                        // collect the ids of all items shown in this section
                        val iterations = Math.min(5, c.items.size)
                        for (k in 0..iterations - 1) {
                            toc.add(c.items[k].id)
                        }
                    } else {
                        val primaryItemId = c.id
                        if (primaryItemId != null) {
                            toc.add(primaryItemId)
                        } else { // the items that refer to it
                            if (c.referredByItems != null) {
                                for (p in c.referredByItems!!) {
                                    toc.add(p.id)
                                }
                            }
                        }
                    }
                }
            }
            // This path always passes false where the single-item path checks whether the item is
            // free.
            val intent = ActivityUtil.createItemIntent(activity ?: view.context, item.id, section.sectionId, false, true, "layout")
            intent.putExtra("extra_item_ids", toc.toTypedArray())
            startItemActivity(intent, item, view)
        }
    }

    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    private fun startItemActivity(intent: Intent, item: FeedItem, view: View?) {
        // The extra is null when there is no ad manager.
        intent.putExtra("pages_since_last_ad", adManager?.pages)
        val application = FlipboardApplication.instance
        // With orientation locked and a clicked view, the item screen scales up from that view's
        // bounds.
        if (application.isOrientationLocked && view != null) {
            val options: Bundle? = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.width, view.height).toBundle()
            ActivityUtil.startItemActivityForResult(activity
                    ?: view.context as Activity, item, section, intent, ITEM_REQUEST_CODE, options)
            return
        }
        // Needs an attached activity here, as the non-null assertion throws otherwise.
        ActivityUtil.startItemActivityForResult(activity!!, item, section, intent, ITEM_REQUEST_CODE)
        // Images fade in instead of using the default transition.
        if (item.isImage) {
            activity?.apply { overridePendingTransition(R.anim.fade_in, 0) }
        }
    }

    override fun onPageReady() {
        // Flips to the first page with animation once the page is ready.
        viewPager?.apply { setCurrentItem(0, true) }
    }

    override fun onOverFlip(progress: Float) {
        if (pullToRefresh != null) {
            // The head page shows whether releasing now would refresh. For example, progress 2.5
            // over the threshold of 2 sets it, and 1.8 clears it.
            pullToRefresh!!.setWillRefresh(progress > OVERFLIP_THRESHOLD)
        }
    }

    override fun onOverFlipRelease(progress: Float) {
        // Only a release past the same threshold starts fetchNew(true).
        if (progress > OVERFLIP_THRESHOLD) {
            section?.apply { fetchNew(true) }
        }
    }

    /**
     * The position indexes groups, which never holds the loading page, so a position past its end
     * reports nothing but can still fetch more.
     */
    private fun trackGroupImpressions(position: Int) {
        val group = if (position < groups.size) groups[position] else null
        if (group != null) {
            // The ad comes from the page's ad asset, else from the first item carrying a flintAd,
            // else from the franchise item's flintAd.
            var a: Ad? = if (group.adAsset != null) group.adAsset.ad else null
            if (a == null) {
                // we want a non-null ad for the FlintAdManager callback
                for (item in groups[position].items) {
                    if (item.flintAd != null) {
                        a = item.flintAd!!
                        break
                    }
                }
                if (a == null && groups.get(position).franchiseMeta != null && groups.get(position).franchiseMeta!!.item != null) {
                    a = groups.get(position).franchiseMeta!!.item!!.flintAd
                }
            }
            if (adManager != null) {
                // The page index, the resolved ad (possibly null) and the item count go to the
                // section's ad manager.
                adManager!!.onPageLanded(position, a, group.items.size, null)
            }
            if (group.pagebox != null) {
                val pagebox = group.pagebox
                if (pagebox!!.items != null) {
                    // Each pagebox entry with an impression value is reported with its own id; the
                    // pagebox's own impression is sent with an empty id.
                    for (pageboxItem in pagebox.items) {
                        if (pageboxItem.impressionValue != null) {
                            FLAdManager.sendImpression(pageboxItem.impressionValue, FLAdManager.ImpressionEvent.IMPRESSION, null, pageboxItem.impressionId)
                        }
                    }
                }
                if (pagebox.impressionValue != null) {
                    FLAdManager.sendImpression(pagebox.impressionValue, FLAdManager.ImpressionEvent.IMPRESSION, null, "")
                }
            }
            for (item in group.items) {
                // Sponsored items are reported even without an impression value.
                if (item.impressionValue != null || item.sponsored) {
                    FLAdManager.sendImpression(item.impressionValue, FLAdManager.ImpressionEvent.IMPRESSION, item.impressionTrackingUrls, item.impressionId)
                }
            }
        }
        // fetch more if fewer than 5 pages are left
        if (section != null && groups.size - position < 5 && section!!.hasItems()) {
            // For example, 12 pages with position 8 leave 4 ahead, so more items are fetched.
            section!!.fetchMore(false)
        }
    }

    /**
     * Nothing happens unless the section has sidebar groups for SubsectionActivity.
     */
    private fun openSubsection(view: View?) {
        if (!SubsectionActivity.hasGroups(section?.sidebarGroups)) {
            return
        }
        var headerView = view
        if (headerView == null) {
            // Without a clicked view, the header title of the page on screen is used.
            headerView = viewPager?.currentView?.findViewById<View>(R.id.header_title_view)
        }
        if (headerView != null) {
            // The subsection screen opens for a result, handled under SUBSECTION_REQUEST_CODE.
            val intent = Intent(activity, SubsectionActivity::class.java)
            intent.putExtra(SubsectionActivity.SERVICE_NAME_KEY, section?.contentService)
            intent.putExtra(SubsectionActivity.SECTION_ID_KEY, section?.sectionId)
            startActivityForResult(intent, SUBSECTION_REQUEST_CODE)
            activity?.overridePendingTransition(R.anim.fade_in, 0)
            // highlight the currently selected header view
            if ((headerView.tag as String?)?.equals(USE_WHITE_ICONS_KEY, ignoreCase = true) ?: false) {
                headerView.setBackgroundResource(R.color.rich_item_white_pressed_color)
            } else {
                headerView.setBackgroundResource(R.color.rich_item_grey_pressed_color)
            }
        }
        // Kept so onActivityResult can restore the header's selector background.
        selectedHeaderView = headerView
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == SUBSECTION_REQUEST_CODE) {
            if (selectedHeaderView != null) {
                // Restores the normal selector, chosen by the same tag as the pressed color.
                selectedHeaderView!!.setBackgroundResource(if (USE_WHITE_ICONS_KEY == selectedHeaderView!!.tag) R.drawable.rich_item_white_selector else R.drawable.rich_item_grey_selector)
            }
            selectedHeaderView = null
            if (resultCode == Activity.RESULT_OK && data != null) {
                val newSectionId = data.getStringExtra("sid")
                // A different section chosen in the subsection screen is opened; choosing the
                // current section changes nothing.
                if (section?.isSection(newSectionId) != true) {
                    activity?.let { ActivityUtil.openOrCreateSection(it, newSectionId, "Title", "Service", "image", "masthead") }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Returns true for the two handled items and false for any other, so others can handle it.
        when (item.itemId) {
            R.id.section_to_top -> {
                val viewPager = viewPager
                viewPager?.setCurrentItem(0, true)
            }
            R.id.section_flip_into -> {
                // Flip-into requires the host to be a FlipboardActivity, because its bottom sheet
                // layout shows the share UI.
                val activity = activity as FlipboardActivity
                val section = this.section ?: return true
                val sid = section.sectionId
                // The section is shared first; the returned URL becomes the link's source URL
                // before the flip share sheet opens.
                FlapClient.shareSection(activity, sid, section.title, section.image, false).doOnNext { urlTitlePair ->
                    val link = FeedSectionLink(section, section.feedType)
                    link.sourceURL = urlTitlePair.second
                    SocialHelper.showFlipShare(activity, activity.bottomSheetLayout, section, FeedItem(link), "layout")
                }.subscribe(ObserverAdapter())
            }
            else -> return false
        }
        return true
    }

    companion object {
        const val EXTRA_SECTION_ID = "extra_section_id"
        const val EXTRA_NAV_FROM = "extra_nav_from"
        const val SHOW_TOOLBAR = "show_toolbar"
        /**
         * Both request codes are checked in onActivityResult, so they must stay distinct.
         */
        const val ITEM_REQUEST_CODE = 20034
        const val SUBSECTION_REQUEST_CODE = 20035
        /** The tag SectionPage puts on a header title drawn with white icons. */
        const val USE_WHITE_ICONS_KEY = "use_white_icons"
        /** Over-flip progress (FlipView damps it with log1p) past which releasing refreshes. */
        const val OVERFLIP_THRESHOLD = 2f

        /**
         * Builds the argument bundle that onCreate reads back by these same keys.
         */
        fun newInstance(sectionId: String, navFrom: String, showToolbarButton: Boolean): SectionViewFragment {
            val extras = Bundle(2)
            extras.putString(EXTRA_SECTION_ID, sectionId)
            extras.putString(EXTRA_NAV_FROM, navFrom)
            extras.putBoolean(SHOW_TOOLBAR, showToolbarButton)
            val fragment = SectionViewFragment()
            fragment.arguments = extras
            return fragment
        }
    }
}
