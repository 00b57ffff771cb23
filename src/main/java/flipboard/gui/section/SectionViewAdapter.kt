/*
 * Builds the pages that a flipping view shows for a section, one page per Group. `instantiateItem`
 * hands each group to `getPageForGroup`. That method picks a page kind, queues web preloads, then
 * walks the group's items and gives each one a template area and a view holder. Pageboxes and
 * cover items get dedicated views. Other items go through `createItemViewHolder`, which dispatches
 * on the item's own type checks, recurses for wrapper items, and hands posts to
 * `createPostViewHolder`, where the template and position choose the view. Page flags such as
 * `isSectionCover` are set item by item, so a later item can override an earlier one.
 * `ItemViewFlags` carries the per-item layout facts between these methods.
 */
package flipboard.gui.section

import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import flipboard.activities.FlipboardActivity
import flipboard.app.FlipboardApplication
import flipboard.cn.R
import flipboard.flip.FlipAdapter
import flipboard.gui.item.FullPageAdItemView
import flipboard.gui.item.StoryBoardItemView
import flipboard.gui.section.cover.AdCoverPage
import flipboard.gui.section.cover.ChoiceCoverPage
import flipboard.gui.section.cover.CoverPageView
import flipboard.gui.section.cover.GiftCover
import flipboard.gui.section.cover.HomeFeedCoverItem
import flipboard.gui.section.cover.RedSectionCover
import flipboard.gui.section.cover.SubFeedCoverView
import flipboard.gui.section.item.ActivityItemView
import flipboard.gui.section.item.AlbumItemView
import flipboard.gui.section.item.AudioView
import flipboard.gui.section.item.BigVCommentariesItemView
import flipboard.gui.section.item.EducationModuleView
import flipboard.gui.section.item.GenericSectionItemView
import flipboard.gui.section.item.GenericSuggestedFollowItemView
import flipboard.gui.section.item.ImageItemViewPhone
import flipboard.gui.section.item.ImageItemViewTablet
import flipboard.gui.section.item.ListItemView
import flipboard.gui.section.item.NativeAdItemView
import flipboard.gui.section.item.PageboxGrid
import flipboard.gui.section.item.PageboxList
import flipboard.gui.section.item.PageboxPaginatedCarousel
import flipboard.gui.section.item.PostItemView
import flipboard.gui.section.item.PostItemViewNarrow
import flipboard.gui.section.item.ProfileMagazineCarousel
import flipboard.gui.section.item.RateMeItemView
import flipboard.gui.section.item.RoundUpItemView
import flipboard.gui.section.item.SectionLinkItemView
import flipboard.gui.section.item.SectionViewHolder
import flipboard.gui.section.item.VideoAdItemView
import flipboard.gui.section.itemview.AdPostSmallInfomationView
import flipboard.gui.section.itemview.HalfAndFullInformationFlowView
import flipboard.gui.section.itemview.HalfInformationFlowNotImmersiveView
import flipboard.gui.section.itemview.HalfPictureFullInformationFlowView
import flipboard.gui.section.itemview.ImagePostView
import flipboard.gui.section.itemview.RecommendHashtagView
import flipboard.gui.section.itemview.SmallInformationFlowView
import flipboard.gui.section.itemview.VideoPostView
import flipboard.gui.section.itemview.VotePostView
import flipboard.model.AdFeedCoverItem
import flipboard.model.ChoiceFeedCoverItem
import flipboard.model.FeedItem
import flipboard.model.SectionPageTemplate
import flipboard.model.isAdPost
import flipboard.model.isHalfAdPost
import flipboard.model.isPromotedAdItem
import flipboard.service.FlipboardManager
import flipboard.service.PreloadWebPageManager
import flipboard.service.Section
import flipboard.service.ad.AdRepository
import flipboard.toolbox.AndroidUtil
import flipboard.toolbox.usage.UsageEvent
import flipboard.usage.FlipboardUsageManager
import flipboard.util.ColorFilterUtil
import flipboard.util.FlipboardUtil
import flipboard.util.isSamsungS8Device
import flipboard.util.share.SocialHelper
import java.util.concurrent.atomic.AtomicInteger

/**
 * Pager adapter over `groups`. The listeners and `navFrom` are passed unchanged to every page
 * built here. `inverted` decides whether newly built pages start with their group flagged
 * `needsRefresh`.
 */
class SectionViewAdapter(val activity: FlipboardActivity, val section: Section,
                         val itemDisplayedCounter: AtomicInteger,
                         val onClickListener: View.OnClickListener,
                         val onLongClickListener: View.OnLongClickListener,
                         val onMenuItemClickListener: Toolbar.OnMenuItemClickListener,
                         val mastheadClickListener:View.OnClickListener, val navFrom:String, val inverted:Boolean): FlipAdapter() {
    /**
     * Page positions are indexes into this list. Replace it through `setGroups` so the pager is
     * notified of the change.
     */
    @JvmField
    var groups: List<Group> = emptyList()

    /**
     * The cast holds for every object this adapter returns, because `instantiateItem` returns the
     * `SectionPage` itself.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as SectionPage)
    }

    /**
     * Pages still present are reported at their group's current index. For example, after
     * `setGroups` drops the first group, the page built for old index 1 reports 0 and stays alive.
     * Lookup uses `Group` equality through `indexOf`.
     */
    override fun getItemPosition(obj: Any): Int {
        // -2 marks a page whose group is no longer in the adapter
        return if (obj is SectionPage) {
            val position = groups.indexOf(obj.group)
            if (position >= 0) position else -2
        } else {
            -2
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val group = groups[position]
        // This must run before the page is built. `getPageForGroup` reads `needsRefresh` into
        // `hasOpaqueHeader`, and an opaque header turns off full bleed in `createItemViewHolder`.
        // So with `inverted` false, ordinary items on a new page never bleed.
        group.needsRefresh = !inverted
        val result = getPageForGroup(activity,container,section,group,itemDisplayedCounter,onClickListener,onLongClickListener,navFrom)
        // The page is attached to the container before its header listener is set and before
        // `applyItems` runs on the added holders.
        container.addView(result)
        result.setHeaderClickListener(mastheadClickListener)
        result.applyItems()
        // The menu listener is only attached when the page has a header view with a toolbar.
        // Otherwise the safe calls skip it.
        result.headerView?.toolbar?.addMenuItemClickListener(onMenuItemClickListener)
        return result
    }

    /**
     * Stores the given list reference as-is and tells the pager to re-query count and positions.
     */
    fun setGroups(groups: List<Group>) {
        this.groups = groups
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return groups.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // Identity comparison works because the page object returned by `instantiateItem` is also
        // the view added to the container.
        return view === obj
    }

    /**
     * Per-item layout facts passed from `getPageForGroup` into `createItemViewHolder` and
     * `createPostViewHolder`. `area` is a constructor property. The other five are copied into
     * mutable fields in `init`. One instance is shared down a recursive call chain, so a change
     * made by a callee is seen by the caller's object too.
     */
    class ItemViewFlags(@JvmField var area: SectionPageTemplate.Area, inverted: Boolean, hasOpaqueHeader: Boolean, positionInSection: Int, itemsOnPage: Int, positionInGroup: Int) {
        /**
         * Set from the page's dark-header result. Image views use it to choose their inverted
         * look.
         */
        @JvmField
        var inverted = false
        /**
         * When true, `createItemViewHolder` computes `shouldFullBleed` as false, whatever the area
         * allows.
         */
        @JvmField
        var hasOpaqueHeader = false
        /**
         * Absolute position of the item in the section: the group's `sortIndex` plus the item's
         * index in the group.
         */
        @JvmField
        var positionInSection = 0
        /**
         * Taken from the template's `numberOfItems`, not from how many items the group actually
         * holds.
         */
        @JvmField
        var itemsOnPage = 0
        /**
         * Index within the group. Several template branches treat index 0, the lead slot,
         * differently from the rest.
         */
        @JvmField
        var positionInGroup = 0

        init {
            this.inverted = inverted
            this.hasOpaqueHeader = hasOpaqueHeader
            this.positionInSection = positionInSection
            this.itemsOnPage = itemsOnPage
            this.positionInGroup = positionInGroup
        }

        /**
         * Wrapper items call this before building their child holder, so the child is laid out
         * without full bleed. The caller's object keeps the change afterwards. Its `equals` and
         * `hashCode` results also change.
         */
        fun setHasOpaqueHeader(hasOpaqueHeader: Boolean) {
            this.hasOpaqueHeader = hasOpaqueHeader
        }

        fun getArea(): SectionPageTemplate.Area  = area

        fun getHasOpaqueHeader(): Boolean  = hasOpaqueHeader

        fun isInverted(): Boolean = inverted

        fun getItemsOnPage(): Int = itemsOnPage

        fun getPositionInGroup(): Int = positionInGroup

        /**
         * Equal only when all six fields match, with `area` compared by its own `equals`.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ItemViewFlags) return false
            val that = other
            return (area == that.area && inverted == that.inverted && hasOpaqueHeader == that.hasOpaqueHeader && positionInSection == that.positionInSection
                    && itemsOnPage == that.itemsOnPage && positionInGroup == that.positionInGroup)
        }

        /**
         * Standard 31-multiplier hash over the same six fields `equals` uses, with booleans
         * counted as 1 or 0. Equal flags therefore always hash alike.
         */
        override fun hashCode(): Int {
            var result = area.hashCode()
            result = 31 * result + if (inverted) 1 else 0
            result = 31 * result + if (hasOpaqueHeader) 1 else 0
            result = 31 * result + positionInSection
            result = 31 * result + itemsOnPage
            result = 31 * result + positionInGroup
            return result
        }

        override fun toString(): String {
            return ("ItemViewFlags("
                    + "area=" + area
                    + ", inverted=" + inverted
                    + ", hasOpaqueHeader=" + hasOpaqueHeader
                    + ", positionInSection=" + positionInSection
                    + ", itemsOnPage=" + itemsOnPage
                    + ", positionInGroup=" + positionInGroup
                    + ")")
        }
    }

    companion object {

        /**
         * @param navFrom where this page was navigated from
         */
        @JvmStatic
        fun getPageForGroup(activity: FlipboardActivity, container: ViewGroup, section: Section,
                            group: Group, itemDisplayedCounter: AtomicInteger, onClickListener: View.OnClickListener,
                            onLongClickListener: View.OnLongClickListener, navFrom: String): SectionPage {
            // Local copy, because tablet containers replace the group with one that has ads mixed
            // in before anything else reads it.
            var group = group
            // Only called on the UI thread, since it inflates and wires views.
            FlipboardUtil.assertUiThread("SectionViewAdapter.getPageForGroup")
            // Loading groups return a placeholder page at once. No preloading and no item views
            // happen for them.
            if (group.type === Group.Type.LOADING) {
                return LoadingPage(activity,section, navFrom)
            }
            // tablet pages get the group with its ads mixed in
            if (container is SectionTabletView) {
                // The index comes from the tablet fragment's own group list. If the group is not
                // there, `indexOf` yields -1 and that value is passed on to `AdRepository`.
                val i = container.fragment.groups.indexOf(group)
                group = AdRepository.getGroupWithAds(section, group, i, container.getWidth(), container.getHeight())
            }
            // From here on, `group` may be the ad-mixed copy, so the page and every item lookup
            // below use that copy.
            val page = SectionPage(activity, group, section, navFrom)
            page.setItemDisplayedCounter(itemDisplayedCounter)

            // queue up web page preloading for the posts on this page
            val allItems = group.items
            // A null item list skips preloading. Only items whose `isPost()` holds get their
            // `urlToPreload` queued.
            if (allItems != null) {
                for (items in allItems.filter {it.isPost()})  {
                    PreloadWebPageManager.queuePreload(activity, items.urlToPreload)
                }
            }

            // see if this is a "section" page
            var lockRotation = false
            // The checks run in order and the first type that covers all items wins. Only a pure
            // image page can lock rotation, and that flag feeds `setDarkHeader` below.
            if (group.allItemsOfType("image")) {
                page.setIsImagePage(true)
                lockRotation = FlipboardApplication.instance.isOrientationLocked()
            } else if (group.allItemsOfType("video")) {
                page.setIsVideoPage(true)
            } else if (group.allItemsOfType("section")) {
                page.setIsSectionTilePage(true)
            } else if (group.allItemsOfType("audio")) {
                page.setIsAudioPage(true)
            }
            // see if we need to set up the header in dark mode
            val darkHeader = page.setDarkHeader(lockRotation)

            val application = FlipboardApplication.instance
            val resources = application.getResources()
            val orientation = resources.getConfiguration().orientation
            val isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT
            // Areas are chosen for the current orientation and read by item index, so `areas[i]`
            // lines up with `group.items[i]`.
            val areas = group.template.getAreas(isPortrait)
            val isCoverStories = section.isCoverStories()
            val isSubFeed = section.isSubFeed()
            val isDynamicSection = section.isDynamicSection
            val isTopic = section.isTopic()
            val inflater = LayoutInflater.from(activity)

            // add each item
            for (i in group.items.indices) {
                // `item` and `type` are reassigned when the type is unrecognised, so everything
                // below uses the replacement values.
                var item = group.items[i]
                var type = item.type

                // if we don't recognize this type, see if we can deal with the referred by
                if (type == null || !SectionFragment.itemTypes.contains(type.lowercase())) {
                    if (FlipboardManager.instance.debugMode) {
                        IllegalStateException("Unknown item:$item in group").printStackTrace()
                    } else {
                        FlipboardUsageManager.submitPerformanceCount(UsageEvent.EventAction.unwanted, "unknown_item_in_group", 1)
                    }
                    SectionFragment.LOG.warning("Not sure what kind of item %s is!", item)
                    // Falls back to the first referred-by item when one exists, otherwise keeps
                    // the original item. In both cases `type` becomes `"status"`.
                    // `createItemViewHolder` tests the item's own type methods rather than this
                    // local value, so `type` only steers the layout special cases below.
                    val referredByItems = item.referredByItems
                    if (referredByItems != null && referredByItems.size > 0) {
                        item = referredByItems[0]!!
                    } else {
                        SectionFragment.LOG.info("no referred by item: skipping")
                    }
                    type = "status"
                }

                // find the area that is associated with this item
                val area = areas[i]


                // The area's own bleed flag for the current orientation. For example, portrait
                // with `fullBleedPortrait` true gives true, even if `fullBleedLandscape` is false.
                val shouldBleed = isPortrait && area.fullBleedPortrait || !isPortrait && area.fullBleedLandscape
                var hasFranchise = false
                if (group.franchiseMeta != null) {
                    hasFranchise = true
                }

                // no full bleed on franchise pages and topics, nor on cover stories, dynamic sections and sub feeds in tablet mode
                val orientationUnlocked = FlipboardApplication.instance.isOrientationUnlocked()
                // Worked case: portrait, area bleeds, no franchise, topic section, so the result
                // is false. Cover stories, dynamic sections and sub feeds only block bleeding
                // while orientation is unlocked.
                val shouldFullBleed = shouldBleed && !hasFranchise && !(isCoverStories && orientationUnlocked) && !isTopic
                        && !(isDynamicSection && orientationUnlocked) && !(isSubFeed && orientationUnlocked)
                // Together with `hasTitle`, this detects image-only posts, which are laid out like
                // images in the special cases below.
                val hasExcerpt = !item.getStrippedExcerptText().isNullOrEmpty()
                val hasTitle = !item.getTitle().isNullOrEmpty()

                var itemView: SectionViewHolder? = null

                // see if this type is a pagebox
                if ("pagebox" == type) {
                    // Add pagebox
                    val pagebox = group.pagebox
                    // Pagebox hints come from the group, not from the item. A hint type not listed
                    // below leaves `itemView` null, and the page then gets no holder for this
                    // item.
                    val pageboxType = pagebox.pageboxHints

                    val tabletMode = FlipboardApplication.instance.isOrientationUnlocked()

                    // Add the appropriate pagebox view
                    when (pageboxType.type) {
                        "pageboxSuggestedFollows", "recommendedTopics", "recommendedMagmakers" -> {
                            // Suggested follows, recommended topics and recommended magazine
                            // makers all share one inflated layout.
                            itemView = View.inflate(activity, R.layout.suggested_follow_pagebox_flipping, null) as GenericSuggestedFollowItemView
                        }
                        "pageboxFindFriends", "pageboxCreateAccount", "pageboxAddService", "pageboxCompleteProfile" -> {
                            itemView = EducationModuleView(activity)
                        }
                        "pageboxStoryboard" -> {
                            itemView = StoryBoardItemView(activity)
                        }
                        "pageboxCarousel" -> {
                            // The carousel is bound right away with a null item and turns the page
                            // into a section cover.
                            itemView = View.inflate(activity, R.layout.item_pagebox_paginated_carousel, null) as PageboxPaginatedCarousel
                            page.isSectionCover = true
                            itemView.bind(section, null)
                        }
                        "pageboxGrid" -> {
                            itemView = View.inflate(activity, R.layout.item_pagebox_grid, null) as PageboxGrid
                        }
                        "pageboxFullPageAd" -> {
                            itemView = FullPageAdItemView(activity)
                        }
                        "pageboxList" -> {
                            // In tablet mode the list uses the suggested-follow layout and makes
                            // the page a section cover. On phones it uses the list layout and not
                            // a cover.
                            if (tabletMode) {
                                itemView = View.inflate(activity, R.layout.suggested_follow_pagebox_flipping, null) as GenericSuggestedFollowItemView
                            } else {
                                itemView = View.inflate(activity, R.layout.item_pagebox_list, null) as PageboxList
                                // The lambda reads `page.headerClickListener` when clicked, not
                                // when built. A listener set on the page after this method returns
                                // is still used.
                                itemView.moreRowView.setOnClickListener {
                                    page.headerClickListener?.onClick(it)
                                }
                            }
                            page.isSectionCover = tabletMode
                        }
                    }
                } else {
                    // test to see if this is a cover page
                    if (group.coverPageItem != null) {
                        // Cover checks look at the group, not at the item. The first non-null
                        // cover item wins, and every item in such a group gets its own cover view.
                        itemView = CoverPageView(activity, group.coverPageItem!!)
                        page.setIsSectionCoverPage(true)
                    } else if (group.subFeedCoverItem != null) {
                        // The two callbacks switch the activity's `fakingNavBarColor` off and back
                        // on.
                        itemView = SubFeedCoverView(activity, section, group.subFeedCoverItem!!, { activity.fakingNavBarColor = false }, { activity.fakingNavBarColor = true })
                        page.setIsSectionCoverPage(true)
                    } else if (group.choiceFeedCoverItem != null) {
                        // Choice and ad covers are not marked as section covers, but their header
                        // is drawn full bleed.
                        itemView = ChoiceCoverPage(activity, group.choiceFeedCoverItem!!)
                        page.setIsSectionCoverPage(false)
                        page.isFullBleedHeader = true
                    } else if (group.adFeedCoverItem != null) {
                        itemView = AdCoverPage(activity, group.adFeedCoverItem!!)
                        page.setIsSectionCoverPage(false)
                        page.isFullBleedHeader = true
                    } else {
                        // `needsRefresh` is the value `instantiateItem` set just before this call.
                        val hasOpaqueHeader = hasFranchise || group.needsRefresh
                        // Worked example: `sortIndex` 20 and `i` 2 give `positionInSection` 22.
                        // `itemsOnPage` is the template's item count.
                        val flags = ItemViewFlags(area, darkHeader, hasOpaqueHeader, group.sortIndex + i, group.template.numberOfItems, i)
                        // `inChildPosition` is false at the top level, which lets the round-up
                        // branch apply.
                        itemView = createItemViewHolder(inflater, page, section, group, item, flags, onClickListener, onLongClickListener, false)

                        // special cases that change how the page is laid out
                        if (type == "image" || (("post" == type || "vpost" == type) && !hasExcerpt && !hasTitle && item.image != null) || type == "video") {
                            // do not use full bleed pages if the screen orientation is locked
                            if (!FlipboardApplication.instance.isOrientationLocked() && ImageItemViewPhone.matchesScreenAspect(item, area.getWidth(isPortrait), area.getHeight(isPortrait)) && shouldFullBleed) {
                                // Reached for images, videos, and posts or vposts with an image
                                // but no title and no excerpt. The page becomes a section cover
                                // only when orientation is unlocked, the image matches the area's
                                // aspect, and `shouldFullBleed` holds.
                                page.isSectionCover = true
                            }
                        } else if (listOf("post", "vpost","promotedAction").contains(type)) {
                            // Sections whose table-of-contents entry is enumerated skip all post
                            // full-bleed handling.
                            val isPartyOf4Template = section.tocSection.enumerated
                            if (!isPartyOf4Template) {
                                // Example: a post with 15 images in a one-area template is a
                                // gallery post. A gallery post never makes the page a section
                                // cover here.
                                val isGalleryPost = item.getImageCount() >= GALLERY_IMAGE_COUNT_THRESHOLD && group.template.areas.size == 1
                                if (!isGalleryPost && shouldFullBleed && item.canShowFullBleedImage(area.getWidth(isPortrait), area.getHeight(isPortrait))) {
                                    page.isSectionCover = true
                                }
                                // Top-three templates check only the area's portrait bleed flag,
                                // even in landscape. When it is set, the page becomes a cover and
                                // keeps its header state.
                                if (group.template.isTop3() || group.template.isTop3NotImmersive()) {
                                    if (flags.getArea().fullBleedPortrait) {
                                        page.isSectionCover = true
                                        page.keepHeaderState(true)
                                    }
                                }
                            }
                        } else if (item.isAlbum()) {
                            // Only a lone, non-empty album at index 0 is placed at the page edge.
                            if (item.items != null && !item.items.isEmpty() && i == 0 && group.items.size == 1) {
                                page.firstItemAtEdge = true
                            }
                        } else if (item.isAudio()) {
                            if (!FlipboardApplication.instance.isOrientationLocked() && shouldFullBleed) {
                                page.isSectionCover = true
                            }
                        } else if (item.isSection()) {
                            // section links can override the section cover state
                            page.isSectionCover = FlipboardApplication.instance.isOrientationUnlocked() && shouldFullBleed
                        } else if (item.isSectionCover()) {
                            // Section covers get a dark header with its title hidden. The header
                            // is also full bleed when the root screen uses the tab style.
                            if (FlipboardManager.instance.getRootScreenStyle() === FlipboardManager.RootScreenStyle.TAB) {
                                page.isFullBleedHeader = true
                            }
                            page.setDarkHeader(true)
                            page.isSectionCover = shouldFullBleed
                            page.hideHeaderTitle()
                        } else if (item.isGift()) {
                            // Gift items take the dark, title-less header and mark the page as
                            // opened from a third party.
                            page.setDarkHeader(true)
                            page.isSectionCover = shouldFullBleed
                            page.setIsOpenedFromThirdParty(true)
                            page.headerTitleHidden = true
                            page.hideHeaderTitle()
                        } else if (item.isProfileMagazineCarousel()) {
                            // The magazine carousel forces a full-bleed, light header and clears
                            // any cover state set earlier.
                            page.isFullBleedHeader = true
                            page.isSectionCover = false
                            page.setDarkHeader(false)
                            page.hideHeaderTitle()
                        } else if (item.isPromotedVideo()) {
                            // Only a single-item template takes its header background from the
                            // promoted video's `backgroundColor`.
                            if (group.template.numberOfItems == 1) {
                                page.setHeaderBackground(ColorFilterUtil.parseHexColor(item.backgroundColor))
                            }
                        }
                    }
                }

                // A null holder means no matching view. It is only reported when debug mode is on,
                // and the loop simply moves to the next item.
                if (itemView == null) {
                    if (FlipboardManager.instance.debugMode) {
                        IllegalStateException("SectionFragment.getPageForGroup: itemView == null").printStackTrace()
                    }
                } else {
                    // Hidden items swap in the flagged layout after the page flags above are
                    // already set. The page keeps the layout decisions made for the original item.
                    if (section.shouldHideItem(item)) {
                        itemView = GenericSectionItemView(activity, page, R.layout.flagged_item)
                    }
                    itemView.getView().setOnClickListener(onClickListener)
                    itemView.getView().setOnLongClickListener(onLongClickListener)


                    // The action listener reads the view's tag at click time and expects a
                    // `FeedItem` there. Several builders in `createItemViewHolder` set that tag.
                    val v = itemView.getView()
                    itemView.setActionClickListener(0, View.OnClickListener { view ->
                        val taggedItem = v.getTag() as FeedItem
                        SocialHelper.showFlipShare(activity, v, section, taggedItem, "layout")
                    })
                    // Holders are added in item order, matching the order of `areas`.
                    page.addItemHolder(itemView)
                }

            }

            // Applied once, after every item holder has been added.
            page.setBackgroundColor(activity.getResources().getColor(R.color.section_page_white_color))

            return page
        }

        /**
         * Gallery threshold shared by both gallery checks: in `getPageForGroup` against the area
         * count, and in `createPostViewHolder` against `itemsOnPage`.
         */
        private const val GALLERY_IMAGE_COUNT_THRESHOLD = 12

        /**
         * Branches are tried in order and the first match builds the holder. Returns null when no
         * branch matches, when an album is empty, or when a wrapper's child holder cannot be
         * built. `inChildPosition` is true for recursive child builds, which keeps the round-up
         * branch from nesting.
         */
        fun createItemViewHolder(inflater: LayoutInflater, parent: ViewGroup, section: Section, sectionGroup: Group,
                                 item: FeedItem, flags: ItemViewFlags, onClickListener: View.OnClickListener,
                                 onLongClickListener: View.OnLongClickListener, inChildPosition: Boolean): SectionViewHolder? {
            val application = FlipboardApplication.instance
            val resources = application.getResources()
            val orientation = resources.getConfiguration().orientation
            val isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT
            // Same orientation rule as in `getPageForGroup`. Here, though, an opaque header
            // replaces the franchise check, and dynamic and sub-feed sections do not block
            // bleeding.
            val shouldBleed = isPortrait && flags.getArea().fullBleedPortrait || !isPortrait && flags.getArea().fullBleedLandscape
            val isCoverStories = section.isCoverStories() && FlipboardApplication.instance.isOrientationUnlocked()
            val isTopic = section.isTopic()
            // Example: in a cover-stories section with orientation locked, `isCoverStories` is
            // false. Bleeding then depends only on the area, the header and the topic check.
            val shouldFullBleed = shouldBleed && !flags.getHasOpaqueHeader() && !isCoverStories && !isTopic
            val hasExcerpt = !item.getStrippedExcerptText().isNullOrEmpty()
            val hasTitle = !item.getTitle().isNullOrEmpty()

            var itemView: SectionViewHolder? = null
            // Home-feed cover groups ignore item types. Position 0 gets an inverted cover view
            // with the logo, every other position a narrow post, and both are bound here.
            if (sectionGroup.homeFeedCover) {
                if (flags.getPositionInGroup() == 0) {
                    val postItemView = HomeFeedCoverItem(inflater.getContext())
                    postItemView.inverted = true
                    postItemView.showLogo = true
                    postItemView.bind(section, item)
                    itemView = postItemView
                } else {
                    val postItemView = inflater.inflate(R.layout.item_post_narrow, parent, false) as PostItemViewNarrow
                    postItemView.bind(section, item)
                    itemView = postItemView
                }
            } else if (FlipboardApplication.instance.isOrientationUnlocked() && FlipboardManager.instance.debugMode && !inChildPosition && item.isRoundUpPage()) {
                // Round-ups apply only in debug mode with orientation unlocked. The recursive call
                // passes `inChildPosition` true, so the child falls through to the item's real
                // type. The child is then bound, wired and tagged here.
                val roundUpContainerView = RoundUpItemView(inflater.getContext())
                itemView = roundUpContainerView
                val view = createItemViewHolder(inflater, roundUpContainerView, section, sectionGroup, item, flags, onClickListener, onLongClickListener, true)
                if (view != null) {
                    roundUpContainerView.setChildView(view)
                    val viewHolderView = view.getView()
                    view.bind(section, item)
                    viewHolderView.setOnLongClickListener(onLongClickListener)
                    viewHolderView.setOnClickListener(onClickListener)
                    viewHolderView.setTag(item)
                }
            } else if (item.isImage() || item.isPost() && (hasExcerpt == false && hasTitle == false) && item.image != null || item.isVideo()) {

                // `&&` binds tighter than `||`, so this branch covers images, videos, and posts
                // with an image but no title or excerpt. Locked orientation uses the tablet image
                // view. Unlocked orientation uses the phone view with inverted and full-bleed
                // settings.
                if (FlipboardApplication.instance.isOrientationLocked()) {

                    val view = inflater.inflate(R.layout.item_image_tablet, parent, false) as ImageItemViewTablet

                    // add referencing item as the tag
                    val attribution = view.findViewById<View>(R.id.attribution)
                    attribution.tag = item

                    itemView = view
                } else {
                    // add the view with the image holder container
                    val view = inflater.inflate(R.layout.item_image_phone, parent, false) as ImageItemViewPhone

                    // add referencing item as the tag
                    val headerAttribution = view.findViewById<View>(R.id.attribution)
                    headerAttribution.tag = item
                    view.setInverted(flags.isInverted())

                    // Full bleed needs both an aspect match with the area and the
                    // `shouldFullBleed` result computed above.
                    view.setIsFullBleed(ImageItemViewPhone.matchesScreenAspect(item, flags.getArea().getWidth(isPortrait), flags.getArea().getHeight(isPortrait)) && shouldFullBleed)

                    itemView = view
                }
            } else if (item.isPost() || item.isVPost() || item.isHashTagType() || item.isImagePostType()
                    || item.isVideoPostType() || item.isVotePostType() ||  item.isType("promotedAction")) {
                // Every post-like type shares one builder. Its holder view is tagged with the item
                // for click handlers.
                val holder = createPostViewHolder(inflater, parent, sectionGroup, section, item, flags, isPortrait, shouldFullBleed)
                itemView = holder
                holder.getView().setTag(item)

            } else if (item.isAlbum()) {

                // make sure there is still an image at this point
                if (item.items == null || item.items.isEmpty()) {
                } else {
                    // add the view with the image holder container
                    val view = inflater.inflate(R.layout.item_album, parent, false) as AlbumItemView

                    // add referencing item as the tag
                    val attribution = view.findViewById<View>(R.id.attribution)
                    attribution.tag = item

                    // An album whose `items` list is null or empty leaves `itemView` null, so the
                    // page shows nothing for it.
                    itemView = view
                }
            } else if (item.isAudio()) {
                // prepare the view
                var itemLayout = R.layout.audio_item_core
                // Compares the area's on-screen aspect to 1.25. Example: a 1920×1080 screen with a
                // full area gives about 1.78, so the landscape layout is used. A 1080×1920 screen
                // with a full-width, half-height area gives 1.125, so the core layout is kept.
                val largeScreen = AndroidUtil.getScreenWidth() * flags.getArea().getWidth(isPortrait) / (AndroidUtil.getScreenHeight() * flags.getArea().getHeight(isPortrait)) > 1.25
                if (largeScreen) {
                    itemLayout = R.layout.audio_item_land
                }
                val attachedView = inflater.inflate(itemLayout, parent, false) as AudioView

                // add tag for the item
                attachedView.applyTopInset(true, shouldFullBleed)
                // The audio view gets its top inset from `shouldFullBleed` before being tagged
                // with the item.
                attachedView.setTag(item)
                itemView = attachedView
            } else if (item.isType("list")) {

                val view = inflater.inflate(R.layout.item_list_tablet, parent, false) as ListItemView
                itemView = view
            } else if (item.isSection()) {
                // wide areas use the landscape layout
                var itemLayout = R.layout.section_link_item_core
                // Same aspect test as audio. Wide areas, above 1.25, take the landscape
                // section-link layout.
                val largeScreen = AndroidUtil.getScreenWidth() * flags.getArea().getWidth(isPortrait) / (AndroidUtil.getScreenHeight() * flags.getArea().getHeight(isPortrait)) > 1.25
                if (largeScreen) {
                    itemLayout = R.layout.section_link_item_land
                }

                // create the view
                val linkItem = inflater.inflate(itemLayout, parent, false) as SectionLinkItemView
                linkItem.setIsFullBleed(shouldFullBleed)

                linkItem.getView().tag = item
                itemView = linkItem
            } else if (item.isSectionCover()) {
                var itemLayout = R.layout.red_section_cover
                // A device-specific layout variant replaces the standard section cover layout.
                if (isSamsungS8Device()) {
                    itemLayout = R.layout.red_section_cover_sp
                }
                val sectionCover = inflater.inflate(itemLayout, parent, false) as RedSectionCover
                sectionCover.getView().tag = item
                itemView = sectionCover
            } else if (item.isGift()) {
                itemView = GiftCover(inflater.getContext())
            } else if (item.isProfileMagazineCarousel()) {
                itemView = inflater.inflate(R.layout.profile_magazine_carousel, parent, false) as ProfileMagazineCarousel
            } else if (item.isType("synthetic-action-refresh")) { // "go back to the top" item
                itemView = GenericSectionItemView(inflater.getContext(), parent, R.layout.back_to_top_page)
            } else if (item.isActivityItem()) {

                // create the view
                val container = inflater.inflate(R.layout.item_activity, parent, false) as ActivityItemView

                // the referred item is shown as the child view
                flags.setHasOpaqueHeader(true)
                val referredItem = item.refersTo
                // Opaque header was set on the shared flags just before this call, so the referred
                // item is built without full bleed. Container and child are both tagged with the
                // referred item. A null child leaves `itemView` null.
                val view = createItemViewHolder(inflater, container, section, sectionGroup, referredItem, flags, onClickListener, onLongClickListener, true)
                if (view == null) {
                } else {
                    container.setChildView(view)
                    container.getView().tag = item.refersTo
                    val viewHolderView = view.getView()
                    viewHolderView.tag = item.refersTo
                    viewHolderView.setOnLongClickListener(onLongClickListener)
                    itemView = container
                }
            } else if (item.isNativeAd()) {

                // create the view
                val container = inflater.inflate(R.layout.item_native_ad, parent, false) as NativeAdItemView

                // the referred item is shown as the child view
                flags.setHasOpaqueHeader(true)
                val referredItem = item.refersTo
                // Same wrapping as activity items, but only a long-click listener is set on the
                // child, and no tags are set here.
                val view = createItemViewHolder(inflater, container, section, sectionGroup, referredItem, flags, onClickListener, onLongClickListener, true)
                if (view == null) {
                } else {
                    val viewHolderView = view.getView()
                    viewHolderView.setOnLongClickListener(onLongClickListener)
                    container.setChildView(view)
                    itemView = container
                }
            } else if (item.isRateMe()) {
                itemView = inflater.inflate(R.layout.item_rate_me, parent, false) as RateMeItemView
            } else if (item.isPromotedVideo()) {
                val container = inflater.inflate(R.layout.item_video_ad, parent, false) as VideoAdItemView
                // More than one item on the template makes the video ad blend with its neighbours.
                if (flags.getItemsOnPage() > 1) {
                    container.setBlend(true)
                }
                itemView = container
            }

            // Also runs for child holders built by the recursive calls, so wrapped children get
            // the same background.
            itemView?.let {
                it.getView()?.setBackgroundResource(R.drawable.rich_item_white)
            }
            return itemView
        }

        /**
         * Non-ad items are first matched against template and position. Ad posts that are not half
         * ads get the small ad view. Everything else, including half ads, promoted ad items and
         * unmatched templates, falls through to `PostItemView`.
         */
        fun createPostViewHolder(inflater: LayoutInflater, parent: ViewGroup, sectionGroup: Group, section: Section,
                                 item: FeedItem, flags: ItemViewFlags, isPortrait: Boolean, shouldFullBleed: Boolean): SectionViewHolder {
            if (!item.isAdPost() && !item.isHalfAdPost() && !item.isPromotedAdItem) {
                val template = sectionGroup.template
                // Cover templates ignore the item and build a fresh cover item from the section.
                if (template.isChoiceSectionCover()) {
                    return ChoiceCoverPage(inflater.getContext(), ChoiceFeedCoverItem(section, null))
                } else if (template.isAdSectionCover()) {
                    return AdCoverPage(inflater.getContext(), AdFeedCoverItem(section))
                } else if (template.isTop3Dav() && flags.getPositionInGroup() == 0 || template.isTop2Dav() && flags.getPositionInGroup() == 0) {
                    return if (item.isHashTagType()) {
                        RecommendHashtagView(inflater.getContext())
                    } else if (item.isImagePostType()) {
                        ImagePostView(inflater.getContext())
                    } else if (item.isVideoPostType()) {
                        VideoPostView(inflater.getContext())
                    } else if (item.isVotePostType()) {
                        VotePostView(inflater.getContext())
                    } else {
                        BigVCommentariesItemView(inflater.getContext())
                    }
                } else if (template.isPartyOf4() || template.isTop3() && flags.getPositionInGroup() != 0 || template.isTop3Dav() && flags.getPositionInGroup() != 0 ||
                        template.isTop2Dav() && flags.getPositionInGroup() != 0 || template.isPartyOf4SectionCover() && flags.getPositionInGroup() != 0 ||
                        template.isTop3NotImmersive()&&flags.getPositionInGroup() != 0) {
                    // Every slot of the party-of-four template, and the non-lead slots of the
                    // other listed templates, use the small flow view.
                    return SmallInformationFlowView(inflater.getContext())
                } else if (template.isTop3() && flags.getPositionInGroup() == 0 || template.isBackUp()) {
                    // The lead slot of the top-three template, and any slot of the backup
                    // template, use the half-and-full view.
                    return HalfAndFullInformationFlowView(inflater.getContext())
                }else if (template.isTop3NotImmersive() && flags.getPositionInGroup() == 0) {
                    // The lead slot of the non-immersive top-three template uses its own half
                    // view.
                    return HalfInformationFlowNotImmersiveView(inflater.getContext())
                } else if (template.isBackUpBackupHalfPicture()) {
                    // The half-picture backup template uses this view for all slots.
                    return HalfPictureFullInformationFlowView(inflater.getContext())
                }
            }
            if (item.isAdPost() && !item.isHalfAdPost()) {
                return AdPostSmallInfomationView(inflater.getContext())
            }
            val container = inflater.inflate(R.layout.item_post, parent, false) as PostItemView
            // Example: 12 or more images with a one-item template make a gallery post. Galleries
            // never get image full bleed below.
            val isGalleryPost = (item.getImageCount() >= GALLERY_IMAGE_COUNT_THRESHOLD
                    && flags.getItemsOnPage() == 1)

            // Allowed only for an area at the top edge spanning full width, on pages of 1 or at
            // least 3 items. A template with exactly 2 items never allows it.
            container.setCanFullBleed(flags.getArea().getY(isPortrait) == 0f && flags.getArea().getWidth(isPortrait) == 1f && (flags.getItemsOnPage() == 1 || flags.getItemsOnPage() >= 3))

            // the post item has an image, so it can enable full bleed
            if (!isGalleryPost && shouldFullBleed && item.canShowFullBleedImage(flags.getArea().getWidth(isPortrait), flags.getArea().getHeight(isPortrait))) {
                // Full bleed also needs `shouldFullBleed` and an image that
                // `canShowFullBleedImage` accepts for the area's size.
                container.setIsFullBleed(true)
            }

            // Top-three lead posts are set to full bleed without checking `shouldFullBleed`.
            if (item.isPost()) {
                if (sectionGroup.template.isTop3() && flags.getPositionInGroup() == 0)
                    container.setIsFullBleed(true)
            }
            // Template and gallery flag are passed on last, after the bleed settings.
            container.setTemplate(sectionGroup.template)
            container.setIsGalleryPost(isGalleryPost)
            return container
        }
    }
}
