/*
 * Builds the Group objects that become section pages: cover pages of several kinds, regular
 * content pages, franchise pages, and placeholder pages for loading and refresh. Templates are
 * looked up by name from the application and cached lazily. The ordinary content path runs
 * createPageGroup into findBestGroup, which filters templates through getValidTemplates and
 * getTopTemplates and then hands the choice to CreateGrouperUtils. The content builders take a
 * mutable item list shared with the caller and remove the items each new group consumed, so
 * repeated calls walk through the feed page by page. A pagebox that gets placed on a page is
 * removed from the caller's list in the same way.
 */
package flipboard.gui.section

import android.content.res.Configuration
import flipboard.activities.FLPreferenceFragment
import flipboard.app.FlipboardApplication
import flipboard.cn.R
import flipboard.model.AdFeedCoverItem
import flipboard.model.ChoiceFeedCoverItem
import flipboard.model.CoverPageItem
import flipboard.model.FeedItem
import flipboard.model.SectionPageTemplate
import flipboard.model.SidebarGroup
import flipboard.model.SubFeedCoverItem
import flipboard.service.FlipboardManager
import flipboard.service.ItemUtil
import flipboard.service.Section
import flipboard.service.SectionRecorder
import flipboard.toolbox.AndroidUtil
import flipboard.util.CreateGrouperUtils
import flipboard.util.GetBestGroupType
import flipboard.util.isNotNullOrEmpty
import flipboard.util.isSmallDevice
import java.util.LinkedList
import kotlin.math.min

object Grouper {

    /**
     * Resolved on first access and then cached for the life of the object. It is also used as an
     * identity value in the template filters below, which compare with ===.
     */
    @JvmStatic
    val oneUpTemplate: SectionPageTemplate by lazy {
        FlipboardApplication.instance.findTemplateByName("Backup")
    }
    val threeUpTemplate: SectionPageTemplate by lazy {
        FlipboardApplication.instance.findTemplateByName("Party of 3")
    }
    val partyOf4Template: SectionPageTemplate by lazy {
        FlipboardApplication.instance.findTemplateByName("Party of 4")
    }
    val sectionCoverTemplate: SectionPageTemplate by lazy {
        FlipboardApplication.instance.findTemplateByName("Party of 4 Section Cover")
    }
    /**
     * When orientation is locked, large tablets get one numbered layout and other devices another;
     * when it is not locked this falls back to the one-up template. The choice is fixed at first
     * access, so a later change to the locked state is not reflected.
     */
    val numberedTemplate: SectionPageTemplate by lazy {
        if (FlipboardApplication.instance.isOrientationLocked()) {
            if (FlipboardApplication.instance.resources.getBoolean(R.bool.is_tablet_large)) {
                FlipboardApplication.instance.findTemplateByName("NYTMostEmailed")
            } else {
                FlipboardApplication.instance.findTemplateByName("Double team")
            }
        } else oneUpTemplate
    }
    /**
     * Only templates whose name appears in this list survive getValidTemplates, so a name missing
     * here is never offered to the normal grouping path.
     */
    private val validTemplateNames = listOf(
            "Top 3",
            "Top 3 Not Immersive",
            "Backup", "Backup Half Picture",
            "Party of 4")

    /**
     * The page holds the item pickBestItem returns for the section, followed by the two items
     * getTopTwoItems picks around it. When trackRunnables is set, the template name comes from the
     * high-density cover preference, defaulting to the ad cover name. The group is marked
     * needsRefresh and carries an AdFeedCoverItem for the section.
     */
    @JvmStatic
    fun createAdSectionCover(section: Section, items: List<FeedItem>): Group {
        val name = if (FlipboardManager.instance.trackRunnables) {
            FlipboardManager.instance.settingsPrefs.getString("pref_high_density_cover_template", "Ad Section Cover")!!
        } else "Ad Section Cover"
        val template = FlipboardApplication.instance.findTemplateByName(name)
        val topItem = ItemDisplayUtil.pickBestItem(section.sectionId, items, 20)
        val twoItems = ItemDisplayUtil.getTopTwoItems(items, section, topItem)
        val realItems = LinkedList<FeedItem>()
        realItems.add(topItem)
        realItems.addAll(twoItems)
        return Group(section, template, realItems).also {
            it.adFeedCoverItem = AdFeedCoverItem(section)
            it.needsRefresh = true
        }
    }

    /**
     * Takes at most the first four items in feed order; with six items it keeps indices 0 to 3.
     * The ChoiceFeedCoverItem gets all of those but the first. min(1, size) keeps subList valid
     * when items is empty, so that case gives an empty list instead of an out-of-range start.
     */
    @JvmStatic
    fun createChoiceSectionCover(section: Section, items: List<FeedItem>): Group {
        val name = if (FlipboardManager.instance.trackRunnables) {
            FlipboardManager.instance.settingsPrefs.getString("pref_high_density_cover_template", "Choice Section Cover")!!
        } else "Choice Section Cover"
        val template = FlipboardApplication.instance.findTemplateByName(name)
        val realItems = LinkedList<FeedItem>()
        realItems.addAll(items.subList(0, min(4, items.size)))
        return Group(section, template, realItems).also {
            it.choiceFeedCoverItem = ChoiceFeedCoverItem(section, realItems.subList(min(1, realItems.size), realItems.size))
            it.needsRefresh = true
        }
    }

    /**
     * Uses the same top-item-plus-two selection as the ad cover. The group is laid out at full
     * screen width and at the screen height minus the tab bar, and is flagged as the home feed
     * cover carrying coverPageItem, which may be null.
     */
    @JvmStatic
    fun createBackupCover(section: Section, items: List<FeedItem>, coverPageItem: CoverPageItem?): Group {
        val name = if (FlipboardManager.instance.trackRunnables) {
            FlipboardManager.instance.settingsPrefs.getString("pref_high_density_cover_template", "Backup")!!
        } else "Backup"
        val template = FlipboardApplication.instance.findTemplateByName(name)
        val topItem = ItemDisplayUtil.pickBestItem(section.sectionId, items, 20)
        val twoItems = ItemDisplayUtil.getTopTwoItems(items, section, topItem)
        val realItems = LinkedList<FeedItem>()
        realItems.add(topItem)
        realItems.addAll(twoItems)
        val tabBarHeight = FlipboardApplication.instance.resources.getDimension(R.dimen.tab_bar_height)
        // Screen height in px minus the tab bar height in px.
        val statusBarHeight = (AndroidUtil.getScreenHeight() - tabBarHeight).toInt()
        return Group(section, template, realItems, null, true, AndroidUtil.getScreenWidth(), statusBarHeight, true).also {
            it.homeFeedCover = true
            it.coverPageItem = coverPageItem
        }
    }

    /**
     * The cover item always comes first, followed by up to three post items in their original
     * order. Non-posts are skipped, so a list with no posts gives a group holding only the cover
     * item. The section cover template is used whatever type is passed.
     */
    @JvmStatic
    fun createCoverWithPosts(section: Section, coverItem: FeedItem, items: List<FeedItem>, type: Group.Type): Group {
        val coverItems = mutableListOf<FeedItem>()
        coverItems.add(coverItem)
        val posts = mutableListOf<FeedItem>()
        items.forEach {
            if (it.isPost) {
                posts.add(it)
            }
        }
        for (i in 0 until min(3, posts.size)) {
            coverItems.add(posts[i])
        }
        return Group(section, sectionCoverTemplate, coverItems, type).also {
            it.needsRefresh = true
        }
    }

    /**
     * Builds a placeholder page around a synthetic item whose type and id both carry the
     * refresh-action marker, tagged with the REFRESH type.
     */
    @JvmStatic
    fun createRefreshGroup(section: Section): Group {
        val item = FeedItem().apply {
            type = "synthetic-action-refresh"
            id = "synthetic-action-refresh"
        }
        return Group(section, oneUpTemplate, item, Group.Type.REFRESH)
    }

    /**
     * needsRefresh becomes true only for a gift cover shown to a user without a Flipboard account;
     * every other case gets false.
     */
    @JvmStatic
    fun createTypedCoverGroup(section: Section, coverItem: FeedItem, type: Group.Type): Group {
        return Group(section, oneUpTemplate, coverItem, type).also {
            it.needsRefresh = type == Group.Type.GIFT_COVER && FlipboardManager.instance.user.hasNoFlipboardAccount()
        }
    }

    /**
     * Picks the first item that has an image, else the last item; an empty list gives a group with
     * no items. The sub-feed cover is copied with that item, and stays null when subFeedCoverItem
     * is null. The page is sized like the backup cover: full screen width by screen height minus
     * the tab bar.
     */
    @JvmStatic
    fun createSubFeedCoverGroup(section: Section, items: List<FeedItem>, subFeedCoverItem: SubFeedCoverItem?): Group {
        val name = if (FlipboardManager.instance.trackRunnables) {
            FlipboardManager.instance.settingsPrefs.getString("pref_high_density_cover_template", "Backup")!!
        } else "Backup"
        val template = FlipboardApplication.instance.findTemplateByName(name)
        var item = items.firstOrNull { it.hasImage() }
        if (item == null) {
            item = items.lastOrNull()
        }
        var coverItems = listOfNotNull(item)
        val tabBarHeight = FlipboardApplication.instance.resources.getDimension(R.dimen.tab_bar_height)
        val statusBarHeight = (AndroidUtil.getScreenHeight() - tabBarHeight).toInt()
        return Group(section, template, coverItems, null, true, AndroidUtil.getScreenWidth(), statusBarHeight, true).also {
            it.subFeedCoverItem = subFeedCoverItem?.copy(item)
        }
    }

    /**
     * Builds the next content page from items and removes the consumed items from that list, so
     * the caller can call again for the following page. A forced template from preferences wins
     * when it needs no more items than remain. Otherwise, enumerated sections use the numbered
     * template, an album with children fills a one-up page, and the rest goes to findBestGroup. If
     * findBestGroup finds nothing, the first item alone becomes a one-up page.
     */
    @JvmStatic
    fun createPageGroup(section: Section, items: MutableList<FeedItem>, precedingGroups: List<Group>,
                        pageboxes: MutableList<SidebarGroup>, width: Int,
                        height: Int, isFullPage: Boolean): Group? {
        var best: Group? = null
        // A page is built only when items remain and the section is at its end, already logged, or has
        // at least 4 items left, so a fresh section with 1 to 3 items and more to come yields null.
        if (!items.isEmpty() && (section.isEOF || SectionRecorder.instance.isSectionLogged(section.remoteId) || items.size >= 4)) {
            // Layout height excludes the action bar; for example, a height of 1920 with a 168 px
            // bar leaves 1752.
            val availableHeight = height - FlipboardApplication.instance.resources.getDimensionPixelSize(R.dimen.action_bar_height)
            val isPortrait = FlipboardApplication.instance.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            val forcedTemplate = FLPreferenceFragment.forcedSectionTemplate
            // A forced template needing 5 items is skipped when only 4 remain, and the normal
            // selection runs instead.
            if (forcedTemplate != null && forcedTemplate.getNumberOfItems() <= items.size) {
                best = Group(section, forcedTemplate, items, null, isPortrait, width, availableHeight, isFullPage)
                // For a list-type item, its referredByItems are removed from the pending items
                // instead of the list item itself.
                for (item in best.items) {
                    if (item.isType("list")) {
                        val referredByItems = item.referredByItems
                        items.removeAll(referredByItems)
                    } else {
                        items.remove(item)
                    }
                }
            } else {
                val firstItem = items[0]
                // Enumerated sections always take the numbered template and skip the album checks
                // and findBestGroup.
                if (section.tocSection.enumerated) {
                    best = Group(section, numberedTemplate, items, null, isPortrait, width, availableHeight, isFullPage)
                } else if (firstItem.isAlbum && firstItem.items != null && !firstItem.items.isEmpty()) {
                    // An album with child items gets a one-up page built from the album item
                    // alone.
                    best = Group(section, oneUpTemplate, firstItem, Group.Type.REGULAR)
                } else if (firstItem.isAlbum) {
                    // An album with no children is dropped from the pending items without a page,
                    // and findBestGroup then works on what remains.
                    items.remove(firstItem)
                }
                // findBestGroup runs only when no branch above produced a group, with minItems of
                // 1.
                best = best ?: Grouper.findBestGroup(section, items, precedingGroups, pageboxes, width, availableHeight, isPortrait, 1, isFullPage)
                if (best != null) {
                    // Continue numbering after the last preceding group that has a sort index
                    var sortIndex = 0
                    // Walks back from the newest preceding group to the first one with a positive
                    // sortIndex and continues after its last item. A group at sortIndex 5 holding
                    // 3 items covers 5 to 7, so this group gets 8. With no numbered predecessor
                    // the group starts at 1. This numbering applies to every page from
                    // findBestGroup or the album branch, not only enumerated ones.
                    var count = precedingGroups.size - 1
                    while (count >= 0 && sortIndex == 0) {
                        val preceding = precedingGroups[count]
                        if (preceding.sortIndex > 0) {
                            sortIndex = preceding.sortIndex + if (preceding.items.size > 0) preceding.items.size - 1 else 0
                        }
                        count--
                    }
                    best.sortIndex = sortIndex + 1
                }
                // Fallback when no template fits: the first pending item is taken out of items and
                // shown alone on a one-up page.
                if (best == null && !items.isEmpty()) {
                    best = Group(section, oneUpTemplate, items.removeAt(0), Group.Type.REGULAR)
                } else {
                    // Consumed items leave the pending list by the same list-item rule as the
                    // forced-template branch.
                    if (best?.items != null) {
                        for (group in best.items) {
                            if (group.isType("list")) {
                                val referredByItems = group.referredByItems
                                items.removeAll(referredByItems)
                            } else {
                                items.remove(group)
                            }
                        }
                    }
                    // Runs only when logging is enabled. It re-scores each item against the
                    // template area at the same index and logs the item scores and the group
                    // score.
                    if (log.isEnabled() && best != null) {
                        val screenWidth = AndroidUtil.getScreenWidth()
                        val screenHeight = AndroidUtil.getScreenHeight()
                        val areas = best.template.getAreas(isPortrait)
                        log.info("template %s - %s", best.template.name, best.template.description)
                        for (index in 0 until best.items.size) {
                            val scoreDetails = StringBuilder()
                            val item = best.items[index]
                            val scoreItem = Group.scoreItem(screenWidth, screenHeight, areas[index], section, item, isPortrait, scoreDetails)
                            log.info("item score, 0x%08x, %d, %s, %s, %s, %s", item.hashCode(), scoreItem, item.type, item.id, item.title, scoreDetails)
                        }
                        log.info("group score, %d", best.getScore())
                    }
                }
            }
        }
        return best
    }

    /**
     * Lays out a page with the three-up template in the current orientation, then removes the
     * consumed items from items by the same list-item rule as createPageGroup.
     */
    @JvmStatic
    fun createThreeUpGroup(section: Section, items: MutableList<FeedItem>, precedingGroups: List<Group>, pageboxes: List<SidebarGroup>, width: Int, height: Int, isFullPage: Boolean): Group {
        val isPortrait = FlipboardApplication.instance.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val group = Group(section, threeUpTemplate, items, null, isPortrait, width, height, isFullPage)
        if (group.items != null) {
            for (item in group.items) {
                if (item.isType("list")) {
                    val referredByItems = item.referredByItems
                    items.removeAll(referredByItems)
                } else {
                    items.remove(item)
                }
            }
        }
        return group
    }

    /**
     * Splits a franchise item's children into Party of 4 pages. Muted children are skipped. In a
     * likes franchise, activity items by the author of a Flipboard profile section are unwrapped
     * whenever unwrapActivity returns an item. Pages are built only while at least four items
     * remain, and any leftovers below four get no page. Pages are numbered from 0, and each one is
     * told the final page count.
     */
    @JvmStatic
    fun createFranchiseGroups(section: Section, franchiseItem: FeedItem, precedingGroups: List<Group>, width: Int, height: Int): List<Group> {
        val franchiseGroups = mutableListOf<Group>()
        val items = ArrayList<FeedItem>(franchiseItem.items.size)
        for (item in franchiseItem.items) {
            if (!FlipboardManager.instance.user.isItemMuted(item, section.sectionId)) {
                if ("likes" == franchiseItem.groupType) {
                    if (item.isActivityItem && section.isFlipboardProfile && section.isAuthor(item.userid)) {
                        val unwrapActivity = ItemUtil.unwrapActivity(item)
                        if (unwrapActivity != null) {
                            items.add(unwrapActivity)
                        } else {
                            items.add(item)
                        }
                    } else {
                        items.add(item)
                    }
                } else {
                    items.add(item)
                }
            }
            // Set for every child, including muted ones that were not added to the page items.
            item.parentGroup = franchiseItem
        }
        var n = 0
        while (!items.isEmpty()) {
            val isPortrait = FlipboardApplication.instance.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            val group: Group? = if (items.size < 4) {
                null
            } else {
                val pageGroup = Group(section, partyOf4Template, items, null, isPortrait, width, height, true)
                // Unlike createPageGroup, items are removed directly here, with no special
                // handling for list-type items.
                for (item in pageGroup.items) {
                    items.remove(item)
                }
                pageGroup
            }
            if (group != null) {
                val franchiseMeta = GroupFranchiseMeta(franchiseItem)
                franchiseMeta.title = franchiseItem.title
                franchiseMeta.subtitle = franchiseItem.franchiseId
                // The first section link, if any, supplies the footer target and title; without
                // links those fields are not set here.
                if (franchiseItem.sectionLinks != null && franchiseItem.sectionLinks.size > 0) {
                    val sectionLink = franchiseItem.sectionLinks[0]
                    franchiseMeta.remoteId = sectionLink.remoteid
                    franchiseMeta.footerTitle = sectionLink.title
                }
                franchiseMeta.pageInFranchise = n
                n += 1
                group.setFranchiseMeta(franchiseMeta)
                franchiseGroups.add(group)
            } else {
                break
            }
        }
        // The total is only known once the loop ends, so it is filled in on a second pass.
        for (group in franchiseGroups) {
            group.franchiseMeta.totalPagesInFranchise = franchiseGroups.size
        }
        return franchiseGroups
    }

    /**
     * Chooses the template and items for one page. It first takes the first pagebox that is shown
     * inline, has a hint page index no larger than the number of preceding groups, and either has
     * items or is an edu module; an edu module fills the page by itself. Otherwise, a hashtag or
     * show-post-page last item leads a top-2 or top-3 page, and everything else goes to
     * CreateGrouperUtils.createGroup with the valid templates.
     */
    fun findBestGroup(section: Section, items: List<FeedItem>, precedingGroups: List<Group>, pageboxes: MutableList<SidebarGroup>,
                      width: Int, height: Int, isPortrait: Boolean, minItems: Int, isFullPage: Boolean): Group? {
        var isEduModule = false
        var pagebox: SidebarGroup? = null
        val validTemplates = Grouper.getValidTemplates(section, precedingGroups)
        val topTemplates = Grouper.getTopTemplates(section, precedingGroups)
        val size = precedingGroups.size
        val itr = pageboxes.iterator()
        while (pagebox == null && itr.hasNext()) {
            val mark = itr.next()
            val renderHints = mark.getPageboxHints()
            // A hint index of 3 with only 2 preceding groups means the pagebox is not due yet, so
            // it is skipped.
            if (renderHints == null || renderHints.pageIndex > size || !mark.showInline) {
                continue
            }
            isEduModule = SidebarGroup.RenderHints.EDU_MODULES.contains(renderHints.type)
            if (!mark.hasItems() && !isEduModule) {
                continue
            }
            pagebox = mark
        }
        val group = run {
            if (pagebox != null && isEduModule) {
                return@run Group(section, pagebox)
            }
            val lastitem = items.lastOrNull()

            // The last pending item, not the first, drives the hashtag and show-post cases: it
            // leads the group, and selectFeedItems adds 1 companion on small devices (top-2) or 2
            // companions otherwise (top-3).
            if (lastitem != null && lastitem.isHashTagType) {
                if (isSmallDevice()) {
                    val topT = topTemplates.firstOrNull { it.isTop2Dav }
                            ?: return@run null
                    val list = ArrayList<FeedItem>()
                    list.add(lastitem)

                    val g2Item = CreateGrouperUtils.selectFeedItems(items, 1)
                    if (g2Item.isNotNullOrEmpty()) {
                        list.addAll(g2Item!!)
                    } else {
                        // return null leaves findBestGroup directly, skipping the pagebox removal,
                        // ad insertion and ad-manager call below. By contrast, return@run null
                        // only makes the group null.
                        return null
                    }
                    return@run Group(section, topT, list, pagebox)
                } else {
                    val topT = topTemplates.firstOrNull { it.isTop3Dav }
                            ?: return@run null
                    val list = ArrayList<FeedItem>()
                    list.add(lastitem)
                    val g2Item = CreateGrouperUtils.selectFeedItems(items, 2)
                    if (g2Item.isNotNullOrEmpty()) {
                        list.addAll(g2Item!!)
                    } else {
                        return null
                    }
                    return@run Group(section, topT, list, pagebox)
                }
            } else if (lastitem != null && lastitem.isShowPostPage) {
                // Here the item's own top-2 flag, not device size, decides between the top-2 and
                // top-3 layouts.
                if (lastitem.isShowPostPageTop2){
                    val topT = topTemplates.firstOrNull { it.isTop2Dav }
                            ?: return@run null
                    val list = ArrayList<FeedItem>()
                    list.add(lastitem)

                    val g2Item = CreateGrouperUtils.selectFeedItems(items, 1)
                    if (g2Item.isNotNullOrEmpty()) {
                        list.addAll(g2Item!!)
                    } else {
                        return null
                    }
                    return@run Group(section, topT, list, pagebox)
                }else {
                    val topT = topTemplates.firstOrNull { it.isTop3Dav }
                            ?: return@run null
                    val list = ArrayList<FeedItem>()
                    list.add(lastitem)
                    val g2Item = CreateGrouperUtils.selectFeedItems(items, 2)
                    if (g2Item.isNotNullOrEmpty()) {
                        list.addAll(g2Item!!)
                    } else {
                        return null
                    }
                    return@run Group(section, topT, list, pagebox)
                }
            } else {

                val createGrouperUtils = CreateGrouperUtils
                // The createGroup strategy follows the picture checks in order: hasGoodPictureItem
                // first, then isAllBadPicture, else the normal best-group search.
                when {
                    createGrouperUtils.hasGoodPictureItem(items) -> {
                        createGrouperUtils.createGroup(section, pagebox, items, validTemplates, GetBestGroupType.TYPE_HAS_GOOD_PICTURE_GROUP)
                    }
                    createGrouperUtils.isAllBadPicture(items) -> {
                        createGrouperUtils.createGroup(section, pagebox, items, validTemplates, GetBestGroupType.TYPE_ALL_BAD_PICTURE_GROUP)
                    }
                    else -> {
                        createGrouperUtils.createGroup(section, pagebox, items, validTemplates, GetBestGroupType.TYPE_NORMAL_BEST_GROUP)
                    }
                }
            }
        }
        // Taking the pagebox out of the list means a later call given this same list cannot place
        // it again.
        if (pagebox != null) {
            pageboxes.remove(pagebox)
        }
        log.info("findBestGroup use template=" + (group?.template?.name))

        // Top 3, Party of 4 and Top 3 Not Immersive pages get a Flipboard ad inserted and their
        // items re-sorted. Every non-null group, whatever its template, is then reported to the
        // section's ad manager.
        group?.let {
            when {
                group.template.isTop3 -> {
                    group.insertFlipboardAd()
                    group.sortItems()
                }
                group.template.isPartyOf4 -> {
                    group.insertFlipboardAd()
                    group.sortItems()
                }
                group.template.isTop3NotImmersive -> {
                    group.insertFlipboardAd()
                    group.sortItems()
                }
            }
            section.flipboardAdManager.onGroupCreated(group)
        }
        return group
    }

    /**
     * Applies the same filtering as getValidTemplates. It skips templates marked dontUseNormally,
     * templates not allowed as a first page when there are no preceding groups, and the one-up and
     * three-up templates when orientation is locked for a nytimes, ft or serviceless section. It
     * then keeps only top-2 and top-3 templates, in matchingLayouts order.
     */
    fun getTopTemplates(section: Section, precedingGroups: List<Group>): MutableList<SectionPageTemplate> {
        val templates = ArrayList<SectionPageTemplate>()
        val inheritedService = section.getContentService()
        // A section with no content service counts the same as the two named services.
        val isService = inheritedService == "nytimes" || inheritedService == "ft" || inheritedService == null
        val isAppLocked = isService && FlipboardApplication.instance.isOrientationLocked

        for (template in FlipboardApplication.instance.matchingLayouts) {
            if (template.dontUseNormally) {
                continue
            } else if (precedingGroups.isEmpty() && !template.isAllowedAsFirstPage(isService)) {
                continue
            } else {
                if (isAppLocked && (template === oneUpTemplate || template === threeUpTemplate)) {
                    continue
                }
                templates.add(template)
            }
        }
        val newTemplates = ArrayList<SectionPageTemplate>()
        for (template in templates) {
            if (template.isTop3Dav || template.isTop2Dav) {
                newTemplates.add(template)
            }
        }
        return newTemplates
    }

    /**
     * After the shared filtering, keeps only names in validTemplateNames and sorts by highest
     * maxFrequency first. sortedByDescending is stable, so templates with equal frequency keep
     * their matchingLayouts order.
     */
    fun getValidTemplates(section: Section, list: List<Group>): List<SectionPageTemplate> {
        val templates = ArrayList<SectionPageTemplate>()
        val inheritedService = section.getContentService()
        val isService = inheritedService == "nytimes" || inheritedService == "ft" || inheritedService == null
        val isAppLocked = isService && FlipboardApplication.instance.isOrientationLocked

        for (template in FlipboardApplication.instance.matchingLayouts) {
            if (template.dontUseNormally) {
                continue
            } else if (list.isEmpty() && !template.isAllowedAsFirstPage(isService)) {
                continue
            } else {
                if (isAppLocked && (template === oneUpTemplate || template === threeUpTemplate)) {
                    continue
                }
                templates.add(template)
            }
        }
        val newTemplates = ArrayList<SectionPageTemplate>()
        for (template in templates) {
            if (validTemplateNames.contains(template.name)) {
                newTemplates.add(template)
            }
        }
        return newTemplates.sortedByDescending { it.maxFrequency }
    }

    /**
     * Built from the LOADING type alone, with no section, template or items.
     */
    fun createLoadingGroup(): Group {
        return Group(Group.Type.LOADING)
    }

    /**
     * The carousel item alone on a one-up page, tagged PROFILE_COVER.
     */
    @JvmStatic
    fun createProfileCover(section: Section, profileCarouselItem: FeedItem): Group {
        return Group(section, oneUpTemplate, profileCarouselItem, Group.Type.PROFILE_COVER)
    }
}
