/*
 * Keeps per-section queues of feed and full-page ads fetched from the ad service, and decides
 * while pages are laid out whether a page's group is swapped for an ad group. getGroupWithAds is
 * the entry point: it creates the section's state, asks for more ads when a queue and its shown
 * list are both empty, then offers a feed ad before a full-page ad. Fetch results arrive on the
 * main thread and are appended by addFeedAds or addFullPageAds, while flags in fetchingSlots stop
 * duplicate requests. Placed ads move from the pending queue to a shown list, and finishReporting
 * later removes them, which can start a new full-page fetch. Most state is keyed by section id,
 * but tabAd, fixedAdCount, feedFirstShownPage and firstAdPassed are shared by all sections until
 * clearSection resets them.
 */
package flipboard.service.ad

import android.content.Context
import android.os.Build
import flipboard.app.FlipboardApplication
import flipboard.model.FlipboardAd
import flipboard.model.SidebarGroup
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.StoryBoardManager
import flipboard.toolbox.AndroidUtil
import flipboard.util.Download
import flipboard.util.FlipboardUtil
import flipboard.util.Log
import flipboard.util.MacAddress
import flipboard.util.getAppContext
import flipboard.util.getBootMark
import flipboard.util.getDefaultLog
import flipboard.util.getDefaultUserAgent
import flipboard.util.getDensityDpi
import flipboard.util.getOperatorType
import flipboard.util.getScreenHeight
import flipboard.util.getScreenWidth
import flipboard.util.getUpdateMark
import flipboard.util.hasItems
import flipboard.util.prepareQuery
import flipboard.util.share.IntenetUtil
import java.io.File
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * A single shared instance, so every section's ad state lives in these maps for the life of the
 * process.
 */
object AdRepository {
    /** The repository itself, as the Java callers name it. */
    @JvmField
    val instance = this


    private val log = Log.create("AdRepository", FlipboardUtil.isCdnLogEnabled())
    private val adTypes = arrayOf("fpage", "pitem", "pvideo", "storyboard")

    /**
     * Full-page ads waiting to be placed, per section; addFullPageAds appends and getGroupWithAds
     * takes them from the front.
     */
    private val fullPageAds: MutableMap<String, MutableList<FlipboardAd>> = mutableMapOf()
    /**
     * Feed ads waiting to be placed, per section; only the first entry is ever offered by
     * getFeedAdForPage.
     */
    private val feedAds: MutableMap<String, MutableList<FlipboardAd>> = mutableMapOf()
    /**
     * Keyed by slotKey as "sectionId,slot"; true while a request for that slot is in flight, or,
     * for "fp_fixed", once further requests are blocked.
     */
    private val fetchingSlots: MutableMap<String, Boolean> = mutableMapOf()
    /**
     * Becomes true when a section receives its first full-page ad, so only that ad gets its
     * first-shown gap copied into min_pages_before_shown.
     */
    private val fullPageStarted: MutableMap<String, Boolean> = mutableMapOf()
    /**
     * Full-page ads already placed on a page and not yet finished reporting; tryStartReporting
     * checks membership here.
     */
    private val shownFullPageAds: MutableMap<String, MutableList<FlipboardAd>> = mutableMapOf()
    private val shownFeedAds: MutableMap<String, MutableList<FlipboardAd>> = mutableMapOf()
    /**
     * The ad group built for each page index, so revisiting a page returns the same ad instead of
     * choosing again.
     */
    private val groupsByPage: MutableMap<String, MutableMap<Int, flipboard.gui.section.Group>> = mutableMapOf()
    /**
     * Page index of the most recent ad group in the section; pages at or below it are never given
     * a new ad.
     */
    private val lastAdPage: MutableMap<String, Int> = mutableMapOf()
    /**
     * Page index of the most recent full-page ad, the base for the min_pages_before_shown spacing.
     */
    private val lastFullPageAdPage: MutableMap<String, Int> = mutableMapOf()

    private var tabAd: FlipboardAd? = null
    /**
     * Taken from the first feed ad's min_pages_before_first_shown when positive; it bounds how
     * many "fp_fixed" requests fetchFixedAd sends.
     */
    private var feedFirstShownPage: Int = 0
    var fixedAdCount: Int = 0
    /**
     * Once true, no feed ad is offered in any section until clearSection resets it.
     */
    var firstAdPassed: Boolean = false

    /**
     * Last size passed to getGroupWithAds, reused by removeShownFullPageAd to refetch; while still
     * zero that refetch is skipped.
     */
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0

    fun getTabAd(): FlipboardAd? = tabAd

    /**
     * Requests the home-tab ad with a fixed section path and the "home_tab" slot on an IO thread,
     * handling the reply on the main thread; on a failed reply or an error the previous tab ad is
     * left in place.
     */
    fun fetchTabAd() {
        FlapClient.getNetwork().queryAd("auth/flipboard/coverstories", "",
                    "home_tab",
                    getScreenWidth().toString(),
                    getScreenHeight().toString(),
                    AndroidUtil.getDeviceId(FlipboardApplication.instance),
                    MacAddress.getMacAddress(FlipboardApplication.instance),
                    getDensityDpi().toString(),
                    getScreenWidth(),
                    getScreenHeight(),
                    if (AndroidUtil.isTablet(FlipboardApplication.instance)) 0 else 1,
                    getOperatorType(),
                    IntenetUtil.getNetworkType(getAppContext()),
                    getDefaultUserAgent(),
                    Build.VERSION.RELEASE,
                    getBootMark(),
                    getUpdateMark())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.success) {
                        // An empty or missing list leaves tabAd unchanged; otherwise the first ad
                        // replaces it and starts preloading.
                        if (hasItems(response.ads)) {
                            setTabAd(response.ads?.get(0))
                            tabAd?.preload()
                        }
                    } else {
                        getDefaultLog().info("Fetched result error: %s", response.message)
                    }
                },
                { t ->
                    t.printStackTrace()
                })
    }

    /**
     * Records the ad group for a page and moves the section's last-ad marker to that page;
     * getGroupWithAds only calls it with a page beyond the current marker.
     */
    fun storeAdGroup(sectionId: String, pageIndex: Int, group: flipboard.gui.section.Group, isFullPage: Boolean) {
        lastAdPage[sectionId] = pageIndex
        if (isFullPage) {
            lastFullPageAdPage[sectionId] = pageIndex
        }
        val pages = groupsByPage.getOrPut(sectionId) { mutableMapOf() }
        pages[pageIndex] = group
    }

    fun setSlotFetching(sectionId: String, slots: List<String>, isFetching: Boolean) {
        slots.forEach { slot ->
            val key = slotKey(sectionId, slot)
            fetchingSlots[key] = isFetching
        }
    }

    /**
     * Returns false if the ad is already reporting; otherwise marks it reporting and returns true
     * only when the ad sits in one of the section's shown lists. The flag is set before that
     * check, so it stays set until finishReporting clears it.
     */
    fun tryStartReporting(sectionId: String, ad: FlipboardAd): Boolean {
        if (ad.isReporting) return false
        ad.isReporting = true
        return isShownFullPageAd(sectionId, ad) || isShownFeedAd(sectionId, ad)
    }

    fun isShownFeedAd(sectionId: String, ad: FlipboardAd): Boolean {
        return shownFeedAds[sectionId]?.contains(ad) ?: false
    }

    fun isShownFullPageAd(sectionId: String, ad: FlipboardAd): Boolean {
        val list = shownFullPageAds[sectionId]
        log.debug("into canReportAds:" + list?.size)
        return list?.contains(ad) ?: false
    }

    /**
     * Offers only the head of the feed queue, and only on the exact page
     * min_pages_before_first_shown. With that value at 3: page 2 returns null, page 3 returns the
     * ad if it is ready, and page 4 returns null and sets firstAdPassed, so the ad is never shown
     * afterwards.
     */
    fun getFeedAdForPage(sectionId: String, pageIndex: Int, width: Int, height: Int): FlipboardAd? {
        val ads = feedAds.getOrElse(sectionId) { mutableListOf() }
        val ad = if (!firstAdPassed) ads.firstOrNull() else null
        if (ad != null) {
            // Shown only on exactly its first-shown page; once that page is passed it is skipped for good.
            if (!isAdReady(ad, width, height) || pageIndex != ad.min_pages_before_first_shown) {
                if (pageIndex > ad.min_pages_before_first_shown) {
                    firstAdPassed = true
                }
                return null
            }
        }
        return ad
    }

    /**
     * Offers the head of the full-page queue once it is ready and far enough past the last
     * full-page ad. With the last one on page 5 and min_pages_before_shown 4, page 8 gives 8-5=3
     * and returns null, and page 9 returns the ad.
     */
    fun getFullPageAdForPage(sectionId: String, pageIndex: Int, width: Int, height: Int): FlipboardAd? {
        val ads = fullPageAds.getOrElse(sectionId) { mutableListOf() }
        val ad = ads.firstOrNull()
        if (ad != null) {
            if (!isAdReady(ad, width, height)) return null
            val lastPage = lastFullPageAdPage[sectionId] ?: 0
            if (pageIndex - lastPage < ad.min_pages_before_shown) return null
        }
        return ad
    }

    /**
     * Drops every per-section entry and also resets the shared counters and firstAdPassed, which
     * affects all sections; the next getGroupWithAds call rebuilds the entries.
     */
    fun clearSection(sectionId: String) {
        fullPageAds.remove(sectionId)
        feedAds.remove(sectionId)
        fetchingSlots.remove(slotKey(sectionId, "fp_feed"))
        fetchingSlots.remove(slotKey(sectionId, "fp_fixed"))
        shownFeedAds.remove(sectionId)
        shownFullPageAds.remove(sectionId)
        fullPageStarted.remove(sectionId)
        fixedAdCount = 0
        feedFirstShownPage = 0
        firstAdPassed = false
        groupsByPage.remove(sectionId)
        lastAdPage.remove(sectionId)
        lastFullPageAdPage.remove(sectionId)
    }

    /**
     * Returns the group to render for a page: a cached ad group for pages up to the last ad page,
     * a new feed or full-page ad group for a regular group past it, or the input group otherwise.
     */
    fun getGroupWithAds(section: flipboard.service.Section, group: flipboard.gui.section.Group, pageIndex: Int,
                        width: Int, height: Int): flipboard.gui.section.Group {
        viewWidth = width
        viewHeight = height
        val sectionId = section.sectionId
        // Ensures the shown lists exist in the maps, so the lists read below are the stored
        // instances and additions to them persist rather than going into detached empty lists.
        initSection(sectionId)
        val feedAdsList = feedAds[sectionId]
        val fullPageAdsList = fullPageAds[sectionId]
        val shownFullPages = shownFullPageAds[sectionId] ?: mutableListOf()
        val shownFeeds = shownFeedAds[sectionId] ?: mutableListOf()
        // A feed fetch is started only when nothing is queued and nothing is still shown, so no
        // new request goes out while a placed ad is still reporting.
        if (feedAdsList.isNullOrEmpty() && shownFeeds.isNullOrEmpty()) {
            fetchFixedAd(sectionId, width, height)
        }
        if (fullPageAdsList.isNullOrEmpty() && shownFullPages.isNullOrEmpty()) {
            fetchSlotAds(sectionId, width, height, mutableListOf("fp_feed"))
        }
        val lastPage = lastAdPage[sectionId] ?: 0
        val groupsForSection = groupsByPage[sectionId]
        return when {
            // Pages that did not get an ad have no entry in the cache and fall back to the input
            // group.
            pageIndex <= lastPage -> groupsForSection?.get(pageIndex) ?: group
            // Only regular groups may be replaced, and a feed ad takes priority over a full-page
            // ad on the same page.
            group.isRegular -> {
                val feedAd = getFeedAdForPage(sectionId, pageIndex, width, height)
                if (feedAd != null) {
                    val sidebarGroup = SidebarGroup().apply {
                            renderHints = listOf(SidebarGroup.RenderHints().apply {
                                    type = getPageboxType(feedAd)
                                })
                        }
                    val adGroup = flipboard.gui.section.Group(section, sidebarGroup)
                    adGroup.items.clear()
                    adGroup.items.add(feedAd.toFeedItem().apply {
                            type = "pagebox"
                        })
                    // Moving the ad from the pending queue to the shown list means the next page
                    // offers the following ad, and tryStartReporting accepts this one.
                    feedAdsList?.remove(feedAd)
                    if (!shownFeeds.contains(feedAd)) {
                        shownFeeds.add(feedAd)
                    }
                    storeAdGroup(sectionId, pageIndex, adGroup, false)
                    // Set here as well, so placing the one feed ad ends feed ads for every section
                    // until clearSection.
                    firstAdPassed = true
                    return adGroup
                }
                val fullAd = getFullPageAdForPage(sectionId, pageIndex, width, height)
                if (fullAd != null) {
                    val sidebarGroup2 = SidebarGroup().apply {
                            renderHints = listOf(SidebarGroup.RenderHints().apply {
                                    type = getPageboxType(fullAd)
                                })
                        }
                    val adGroup2 = flipboard.gui.section.Group(section, sidebarGroup2)
                    adGroup2.items.clear()
                    adGroup2.items.add(fullAd.toFeedItem().apply {
                            type = "pagebox"
                        })
                    // Queue removal makes the next full-page ad eligible, spaced from this page
                    // through storeAdGroup's full-page marker.
                    fullPageAdsList?.remove(fullAd)
                    if (!shownFullPages.contains(fullAd)) {
                        shownFullPages.add(fullAd)
                    }
                    log.debug("已经有了全屏广告列表:" + shownFullPages.size)
                    storeAdGroup(sectionId, pageIndex, adGroup2, true)
                    return adGroup2
                }
                group
            }
            else -> group
        }
    }

    /**
     * Storyboard ads use their own pagebox renderer; every other ad type uses the full-page one.
     */
    private fun getPageboxType(ad: FlipboardAd): String {
        return if (ad.type == "storyboard") "pageboxStoryboard" else "pageboxFullPageAd"
    }

    /**
     * Named after the MD5 of the URL inside the app-private "fullPage_ad_web" directory; isAdReady
     * treats a web ad as ready only when this file exists.
     */
    fun getAdPageFile(context: Context, url: String?): File {
        val dir = context.getDir("fullPage_ad_web", 0)
        return File(dir, flipboard.toolbox.JavaUtil.md5(url))
    }

    /**
     * Sits in the same directory as the page file, with ".zip" appended to the URL's MD5.
     */
    fun getAdZipFile(context: Context, url: String?): File {
        val dir = context.getDir("fullPage_ad_web", 0)
        return File(dir, fileNameFromUrl(flipboard.toolbox.JavaUtil.md5(url) + ".zip"))
    }

    /**
     * Keeps only valid full-page ads and builds storyboard items for storyboard ads. The section's
     * first accepted ad has its spacing set to its first-shown gap, so it is measured from page 0.
     * Preloading runs over the whole queue, including ads queued earlier.
     */
    fun addFullPageAds(sectionId: String, ads: List<FlipboardAd>) {
        val list = fullPageAds[sectionId] ?: ArrayList()
        ads.forEach { ad ->
            if (ad.isStatusValid && ad.isFullPageAd) {
                if (ad.isStoryboard) {
                    ad.storyboardItems = StoryBoardManager.buildStoryboardItems(ad)
                }
                if (fullPageStarted[sectionId] != true) {
                    fullPageStarted[sectionId] = true
                    ad.min_pages_before_shown = ad.min_pages_before_first_shown
                }
                list.add(ad)
            }
        }
        fullPageAds[sectionId] = list
        list.forEach { it.preload() }
    }

    /**
     * Appends valid ads of any kind. If the queue's first ad has a positive first-shown page, that
     * value becomes feedFirstShownPage.
     */
    fun addFeedAds(sectionId: String, ads: List<FlipboardAd>) {
        val list = feedAds[sectionId] ?: ArrayList()
        ads.forEach { ad ->
            if (ad.isStatusValid) {
                if (ad.isStoryboard) {
                    ad.storyboardItems = StoryBoardManager.buildStoryboardItems(ad)
                }
                list.add(ad)
            }
        }
        feedAds[sectionId] = list
        list.forEach { it.preload() }
        val firstAd = list.firstOrNull()
        if (firstAd != null && firstAd.min_pages_before_first_shown > 0) {
            feedFirstShownPage = firstAd.min_pages_before_first_shown
        }
    }

    /**
     * Fills in only missing entries, so repeated calls never reset a section's queues, flags or
     * markers.
     */
    private fun initSection(sectionId: String) {
        if (fullPageAds[sectionId] == null) fullPageAds[sectionId] = ArrayList()
        if (feedAds[sectionId] == null) feedAds[sectionId] = ArrayList()
        if (fetchingSlots[slotKey(sectionId, "fp_feed")] == null) fetchingSlots[slotKey(sectionId, "fp_feed")] = false
        if (fetchingSlots[slotKey(sectionId, "fp_fixed")] == null) fetchingSlots[slotKey(sectionId, "fp_fixed")] = false
        if (shownFeedAds[sectionId] == null) shownFeedAds[sectionId] = ArrayList()
        if (shownFullPageAds[sectionId] == null) shownFullPageAds[sectionId] = ArrayList()
        if (fullPageStarted[sectionId] == null) fullPageStarted[sectionId] = false
        if (groupsByPage[sectionId] == null) groupsByPage[sectionId] = mutableMapOf()
        if (lastAdPage[sectionId] == null) lastAdPage[sectionId] = 0
        if (lastFullPageAdPage[sectionId] == null) lastFullPageAdPage[sectionId] = 0
    }

    /**
     * A web ad needs its downloaded page file and a video ad its temp download, and either without
     * a URL is not ready. A storyboard ad is ready only when all images are cached; otherwise
     * image preloading starts at the given size and it reports not ready. Other types are ready at
     * once.
     */
    private fun isAdReady(ad: FlipboardAd, width: Int, height: Int): Boolean {
        return when (ad.type) {
            "web" -> getAdPageFile(getAppContext(), ad.web?.url ?: return false).exists()
            "pvideo" -> Download.getTempFile(ad.video_info?.url ?: return false).exists()
            "storyboard" -> {
                val ready = StoryBoardManager.allImagesCached(ad)
                if (!ready) {
                    ad.storyboardItems?.let { StoryBoardManager.preloadImages(it, width, height) }
                }
                ready
            }
            else -> true
        }
    }

    /**
     * Sends one request for the slots not already in flight and marks them in flight first.
     * doOnTerminate clears the flags when the request completes or fails, before the main-thread
     * handler runs. Any successful reply goes to addFullPageAds, whichever slots were asked for.
     */
    fun fetchSlotAds(sectionId: String, width: Int, height: Int, slotNames: List<String>) {
        prepareQuery()
        val pending = ArrayList<String>()
        slotNames.forEach { slot ->
            if (fetchingSlots[slotKey(sectionId, slot)] == true) {
                log.info("fetching slot escape: %s", slot)
            } else {
                pending.add(slot)
            }
        }
        if (pending.isEmpty()) return
        setSlotFetching(sectionId, pending, true)
        // An optional "ad_override" setting is passed through with the request and is null when
        // unset.
        val adOverride = FlipboardManager.instance.settingsPrefs.getString("ad_override", null)
        FlapClient.getNetwork().queryAd(sectionId, adOverride,
                pending.joinToString(","),
                width.toString(),
                height.toString(),
                AndroidUtil.getDeviceId(FlipboardApplication.instance),
                MacAddress.getMacAddress(FlipboardApplication.instance),
                getDensityDpi().toString(),
                getScreenWidth(),
                getScreenHeight(),
                if (AndroidUtil.isTablet(FlipboardApplication.instance)) 0 else 1,
                getOperatorType(),
                IntenetUtil.getNetworkType(getAppContext()),
                getDefaultUserAgent(),
                Build.VERSION.RELEASE,
                getBootMark(),
                getUpdateMark())
                .subscribeOn(Schedulers.io())
                .doOnTerminate(rx.functions.Action0 {
                            log.info("update fetch status to false: %s", pending.joinToString(","))
                            setSlotFetching(sectionId, pending, false)
                        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.success) {
                        addFullPageAds(sectionId, response.ads ?: emptyList())
                    } else {
                        log.info("Fetched result error: %s", response.message)
                    }
                },
                { t ->
                    t.printStackTrace()
                })
    }

    /**
     * Requests the "fp_fixed" slot, whose results go to the feed queue. With feedFirstShownPage at
     * 0, the first call sends a request and makes the count 1. The second call sees 1 > 0, sets
     * the block flag, still sends, and makes the count 2. Later calls return early, because this
     * method never clears the flag; only clearSection does.
     */
    fun fetchFixedAd(sectionId: String, width: Int, height: Int) {
        prepareQuery()
        if (fetchingSlots[slotKey(sectionId, "fp_fixed")] == true) return
        // Once enough fixed-slot requests were made, later requests for this slot are blocked.
        if (fixedAdCount > feedFirstShownPage) {
            setSlotFetching(sectionId, mutableListOf("fp_fixed"), true)
        }
        fixedAdCount++
        FlapClient.getNetwork().queryAd(sectionId, "",
                    "fp_fixed",
                    width.toString(),
                    height.toString(),
                    AndroidUtil.getDeviceId(FlipboardApplication.instance),
                    MacAddress.getMacAddress(FlipboardApplication.instance),
                    getDensityDpi().toString(),
                    getScreenWidth(),
                    getScreenHeight(),
                    if (AndroidUtil.isTablet(FlipboardApplication.instance)) 0 else 1,
                    getOperatorType(),
                    IntenetUtil.getNetworkType(getAppContext()),
                    getDefaultUserAgent(),
                    Build.VERSION.RELEASE,
                    getBootMark(),
                    getUpdateMark())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.success) {
                        addFeedAds(sectionId, response.ads ?: emptyList())
                    } else {
                        log.info("Fetched result error: %s", response.message)
                    }
                },
                { t ->
                    t.printStackTrace()
                })
    }

    /**
     * Removing from the shown list stops tryStartReporting from accepting this ad for the section.
     */
    fun removeShownFeedAd(sectionId: String, ad: FlipboardAd) {
        val list = shownFeedAds[sectionId]
        if (list != null && list.contains(ad)) {
            list.remove(ad)
        }
        log.debug("into removeAvailableAds:" + list?.size + ",ad:" + ad.title)
    }

    /**
     * When the section has no queued and no shown full-page ads, a new "fp_feed" fetch is started
     * with the last known view size.
     */
    fun removeShownFullPageAd(sectionId: String, ad: FlipboardAd) {
        val shownList = shownFullPageAds[sectionId]
        val fullAds = fullPageAds[sectionId]
        if (shownList != null && shownList.contains(ad)) {
            shownList.remove(ad)
        }
        log.debug("into removeAvailableAds:" + fullAds?.size + ",ad:" + ad.title)
        if (fullAds.isNullOrEmpty() && shownList.isNullOrEmpty() && viewWidth > 0 && viewHeight > 0) {
            fetchSlotAds(sectionId, viewWidth, viewHeight, mutableListOf("fp_feed"))
        }
    }

    /**
     * Clears the reporting flag and drops the ad from both shown lists, which can start a
     * full-page refetch through removeShownFullPageAd.
     */
    fun finishReporting(sectionId: String, ad: FlipboardAd) {
        ad.isReporting = false
        removeShownFullPageAd(sectionId, ad)
        removeShownFeedAd(sectionId, ad)
    }

    /**
     * A null ad is ignored.
     */
    fun reportAdClick(ad: FlipboardAd?) {
        ad?.submitClickUsage(null)
    }

    fun setTabAd(ad: FlipboardAd?) {
        tabAd = ad
    }

    /**
     * For section "home" and slot "fp_feed" this gives "home,fp_feed".
     */
    private fun slotKey(sectionId: String, slot: String): String = "$sectionId,$slot"

    /**
     * Returns the text after the last slash, as "a/b/c.zip" to "c.zip"; with no slash, lastIndexOf
     * gives -1 and the whole string is returned.
     */
    fun fileNameFromUrl(url: String): String = url.substring(url.lastIndexOf("/") + 1)
}
