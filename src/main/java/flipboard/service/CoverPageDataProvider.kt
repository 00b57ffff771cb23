/*
 * Builds the cover page stream by zipping a network fetch of the cover page with two ad requests,
 * merging the matching ads into the item, and saving valid results through a memory-backed disk
 * persister. getCoverPageData tries the network first and falls back to the saved copy when the
 * network chain yields null. The width and height saved in app preferences decide whether the
 * cover item ad is requested at all and drive isSizeMatching, so setSavedWidth and setSavedHeight
 * must be called before that ad can be fetched. The id of the last saved item is stored as the
 * page key and sent with the next fetch.
 */
package flipboard.service

import android.os.Bundle
import flipboard.app.FlipboardApplication
import flipboard.json.FlipboardSerializer
import flipboard.model.CoverPageItem
import flipboard.model.FeedItem
import flipboard.model.FlipboardAd
import flipboard.model.FlipboardAdResponse
import flipboard.model.Recommendation
import flipboard.toolbox.persist.DiskPersister
import flipboard.toolbox.persist.MemoryBackedPersister
import flipboard.util.appPreferences
import flipboard.util.isSizeWithinTolerance
import rx.Observable
import rx.schedulers.Schedulers
import java.io.File

/**
 * Provides a data stream specific to the cover page, which consisting of merging presentation and ad data,
 * and caching the result to disk, so that it is made available immediately when the app starts.
 */
class CoverPageDataProvider {
    /**
     * The one key under which the cover item is both saved and loaded, so the network chain,
     * diskCache and getCachedCoverPage all share one entry.
     */
    companion object {
        private const val PERSIST_KEY = "persist_key_coverpage"
    }

    /**
     * Kept lazy so the cache directory and persister are only built on the first load or save; the
     * delegated property below reads through it.
     */
    private val diskPersisterLazy = lazy {
        MemoryBackedPersister(
                DiskPersister(
                        File(FlipboardApplication.instance.cacheDir, "coverpage_cache"),
                        FlipboardSerializer()
                )
        )
    }

    private val diskPersister by diskPersisterLazy

    /**
     * Each subscription reads the saved item on the io scheduler, emits what load returns once and
     * completes, so it can serve as the fallback in getCoverPageData.
     */
    private val diskCache = Observable.create<CoverPageItem> { subscriber ->
        subscriber.onNext(diskPersister.load(PERSIST_KEY, CoverPageItem::class.java))
        subscriber.onCompleted()
    }.subscribeOn(Schedulers.io())

    /**
     * 0 is the default and means no width has been saved; fetchCoverItemAd and isSizeMatching both
     * treat it as unset.
     */
    private fun getSavedWidth() = appPreferences().getInt("pref.coveritem.width.pagekey", 0)

    fun setSavedWidth(width: Int) {
        appPreferences().edit().putInt("pref.coveritem.width.pagekey", width).apply()
    }

    private fun getSavedHeight() = appPreferences().getInt("pref.coveritem.height.pagekey", 0)

    fun setSavedHeight(height: Int) {
        appPreferences().edit().putInt("pref.coveritem.height.pagekey", height).apply()
    }

    private fun fetchCoverRecommendationAd(): Observable<FlipboardAdResponse?> {
        val overrideAdUrl = FlipboardManager.instance.settingsPrefs.getString("cover_page_recommendation_ad_override", "")!!
        return fetchSizedAds("auth/flipboard/coverstories", listOf("home_rcmd"), overrideAdUrl)
    }

    /**
     * The ratio is passed as a float, so a saved 1080 by 1920 gives 1080 / 1920.0 = 0.5625 rather
     * than an integer 0.
     */
    private fun fetchCoverItemAd(): Observable<FlipboardAdResponse?> {
        val width = getSavedWidth()
        val height = getSavedHeight()

        // only make the call if we have a set of saved width/height to reference
        return if (width != 0 && height != 0)
            fetchSizedAds("auth/flipboard/coverstories", listOf("coverstories"),
                    FlipboardManager.instance.settingsPrefs.getString("cover_page_item_ad_override", "")!!,
                    width,
                    height,
                    width / height.toFloat())
        else Observable.just(null)
    }

    /**
     * A getter, so each access builds a new chain that reads the current page key and saved sizes.
     * Zip waits for one value from each of the three sources, and any error in any of them becomes
     * a single null, which lets getCoverPageData fall back to disk. Only a non-null item that
     * passes isValid is saved, and its item id becomes the page key for the next request.
     */
    private val networkObservable: Observable<CoverPageItem?>
        get() = Observable.zip(FlapClient.getCoverPage(
                FlipboardManager.instance.settingsPrefs.getString("pref.coverpage.pagekey", "")),
                fetchCoverRecommendationAd(),
                fetchCoverItemAd()) { coverPageItem: CoverPageItem, topResponse: FlipboardAdResponse?, bottomResponse: FlipboardAdResponse? ->
            applyAds(coverPageItem, topResponse, bottomResponse)
        }.onErrorReturn { error: Throwable ->
            null
        }.doOnNext { coverPageItem: CoverPageItem? ->
            if (coverPageItem != null) {
                if (coverPageItem.isValid()) {
                    diskPersister.save(PERSIST_KEY, coverPageItem)
                    FlipboardManager.instance.settingsPrefs.edit().putString("pref.coverpage.pagekey", coverPageItem.item.id).apply()
                }
            }
        }

    /**
     * Picks the first ad that is valid and in the home_rcmd slot from the top response; the bottom
     * response is handled the same way for the coverstories slot.
     */
    private fun applyAds(coverPageItem: CoverPageItem, topResponse: FlipboardAdResponse?, bottomResponse: FlipboardAdResponse?): CoverPageItem {
        var coverPageItem: CoverPageItem = coverPageItem
        var topAd: FlipboardAd? = null
        if (topResponse != null && topResponse.isValid()) {
            topAd = topResponse.ads?.firstNotNullOfOrNull { flipboardAd ->
                if (flipboardAd.isValid && "home_rcmd" == flipboardAd.ad_slot) flipboardAd else null
            }
        }

        if (topAd != null) {
            val imageSrc: String = topAd.inlineImage?.image ?: ""
            val actionURL = topAd.actionURL
            val dataBundle = Bundle()
            dataBundle.putSerializable("extra.ad", topAd)
            val recommendation = Recommendation("",
                    "fake_remote_id", imageSrc, actionURL, dataBundle)
            if (recommendation.isValid()) {
                coverPageItem = coverPageItem.copy()
            }
        }

        // An invalid or null bottom response, or one with no valid coverstories ad, leaves the
        // item's ad field as it came from the network.
        if (bottomResponse != null && bottomResponse.isValid()) {
            val bottomAd = bottomResponse.ads?.firstNotNullOfOrNull { ad ->
                if (ad.isValid && "coverstories" == ad.ad_slot) ad else null
            }
            if (bottomAd != null) {
                // A matching bottom ad becomes the cover's ad item, which the cover page shows in
                // place of the cover item when its size matches.
                coverPageItem = coverPageItem.copy(coverPageAdItem = bottomAd.toFeedItem())
            }
        }

        return coverPageItem
    }

    /**
     * Determine if the given item's media is the same size (within 10% tolerance) as our saved dimensions */
    fun isSizeMatching(item: FeedItem?): Boolean {
        // A null item or missing original dimensions gives false, as does an unset saved width or
        // height; only then are both sizes compared with a 0.1 tolerance each.
        val itemWidth: Int? = item?.originalWidth
        val itemHeight: Int? = item?.originalHeight

        if (itemWidth != null && itemHeight != null) {
            val savedWidth = getSavedWidth()
            val savedHeight = getSavedHeight()
            return savedWidth > 0 && savedHeight > 0 && isSizeWithinTolerance(itemWidth, itemHeight,
                    savedWidth,
                    savedHeight,
                    0.1f,
                    0.1f)
        }
        return false
    }

    /**
     * Concat subscribes to diskCache only after the network chain completes without a non-null
     * item, and first takes the first non-null value; if both sources emit only null, first ends
     * the stream with an error.
     */
    fun getCoverPageData(): Observable<CoverPageItem?> {
        return Observable.concat(
                networkObservable,
                diskCache
        ).first { it != null }
    }

    /**
     * Reads on the calling thread, unlike diskCache, so a caller on the main thread blocks for the
     * load.
     */
    fun getCachedCoverPage(): CoverPageItem? {
        return diskPersister.load(PERSIST_KEY, CoverPageItem::class.java)
    }
}
