/*
 * Rotates through the feed ads of one section and decides when the next one may be placed. loadAds
 * fills the ads list from requestAds, keeping only valid ads for the "feed" slot. findNextAd
 * returns the ad at nextAdIndex once enough items have been shown since the last ad. onAdPlaced
 * resets that count and advances the index, and onGroupCreated adds each new group's items to the
 * count. Display and click events trigger a reload two seconds later.
 */
package flipboard.service

import flipboard.gui.section.Group
import flipboard.model.FlipboardAd
import flipboard.model.isAdPost
import flipboard.util.FlipboardUtil
import flipboard.util.Log
import flipboard.util.logException
import flipboard.util.runDelayed
import rx.android.schedulers.AndroidSchedulers

class FlipboardAdManager(val section: Section) {

    companion object

    val log = Log.getLog("FlipboardAdManager", FlipboardUtil.isCdnLogEnabled())

    val ads = mutableListOf<FlipboardAd>()

    private var itemsShownSinceLastAd = 0

    private var nextAdIndex = 0

    private var lastLoadTime = 0L

    fun findNextAd(): FlipboardAd? {
        if (ads.isEmpty()) {
            log.info("no available ads")
            val now = System.currentTimeMillis()
            // An empty list triggers a reload at most once per 60000 ms; calls in between just
            // return null.
            if (now - lastLoadTime > 60000) {
                log.info("findNextAd empty load ads")
                lastLoadTime = now
                loadAds()
            } else {
                log.info("findNextAd empty but too often")
            }
            return null
        }
        return try {
            // The index can pass the end after setAds swaps in a shorter list, for example index 2
            // with one ad left. It then wraps to 0, and this call returns null.
            if (nextAdIndex > ads.lastIndex) {
                log.info("findNextAd invalid index reset the index")
                updateNextAdIndex()
                null
            } else {
                ads[nextAdIndex].let {
                    // An ad with min_items_before_shown 5 is held back while fewer than 5 items
                    // have been counted since the last placement.
                    if (it.min_items_before_shown > itemsShownSinceLastAd) {
                        log.info("findNextAd itemShownSinceLastAd=$itemsShownSinceLastAd min_item=${it.min_items_before_shown}")
                        null
                    } else {
                        log.info("findNextAd found ${it.title} itemShownSinceLastAd=$itemsShownSinceLastAd min_item=${it.min_items_before_shown}")
                        it
                    }
                }
            }
        } catch (e: Exception) {
            e.logException()
            updateNextAdIndex()
            null
        }
    }

    fun onAdPlaced(ad: FlipboardAd) {
        log.info("onAdPlaced ${ad.title}")
        itemsShownSinceLastAd = 0
        updateNextAdIndex()
    }

    fun onAdDisplayed(ad: FlipboardAd) {
        log.info("onAdDisplayed")
        2000L.runDelayed {
            loadAds()
        }
    }

    fun onAdClicked(ad: FlipboardAd?) {
        log.info("onAdClicked")
        2000L.runDelayed {
            loadAds()
        }
    }

    fun loadAds() {
        val sectionID = section.sectionId
        log.info("loadAds for $sectionID")
        val serialNo = FlipboardManager.instance.settingsPrefs.getString("feed_ad_override", "")
        // The feed_ad_override setting is passed through to requestAds as the serial number.
        requestAds(sectionID, listOf("feed"), serialNo!!)
                .map {
                    it?.ads?.filter {
                        it.isValid && it.ad_slot == "feed"
                    }
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A null result leaves the current ads untouched, while an empty filtered list
                    // clears them in setAds.
                    if (it != null) {
                        setAds(it)
                    }
                }, {
                    it.logException()
                })
    }

    fun onGroupCreated(group: Group) {
        log.info("onGroupCreated predump itemShownSinceLastAd=$itemsShownSinceLastAd")
        val groupItems = group.items
        var adItemIndexInGroup = -1
        groupItems?.forEachIndexed loop@ { index, feedItem ->
            if (adItemIndexInGroup == -1 && feedItem.isAdPost()) {
                adItemIndexInGroup = index
                return@loop
            }
        }
        // Only items after the group's first ad post are counted. A 5-item group with an ad at
        // index 1 adds 4 - 1 = 3, and a group with no ad adds all 5.
        val newItemShow = if (adItemIndexInGroup != -1) {
            (groupItems?.lastIndex ?: 0) - adItemIndexInGroup
        } else {
            groupItems?.size ?: 0
        }
        itemsShownSinceLastAd += newItemShow
        if (FlipboardUtil.isCdnLogEnabled()) {
            log.info("onGroupCreated itemShownSinceLastAd=$itemsShownSinceLastAd;adItemIndexInGroup=$adItemIndexInGroup; groupTitles=${group.items.map { it.title }}")
        }
    }

    private fun setAds(list: List<FlipboardAd>) {
        if (list.isNullOrEmpty()) {
            log.info("updateAds the server has no data clear the local copy")
            ads.clear()
        } else {
            ads.clear()
            ads.addAll(list)
            if (FlipboardUtil.isCdnLogEnabled()) {
                log.info("updateAds new ads ${list.map { it.title }}")
            }
        }
    }

    private fun updateNextAdIndex() {
        // The index wraps around the list, so with 3 ads it goes 0, 1, 2, 0. With no ads,
        // lastIndex is -1 and the index stays 0.
        nextAdIndex = if (nextAdIndex >= ads.lastIndex) {
            0
        } else {
            nextAdIndex + 1
        }
        log.info("updateNextAdIndex nextAdIndex=$nextAdIndex")
    }
}
