/*
 * Holds one ad as received, works out its kind from the type string, and checks whether its status
 * is accepted and whether its media is already on disk. preload starts a download of the video
 * file or web package when the ad is not ready. It uses the shared set Download.inProgressUrls to
 * skip a URL that is already being fetched, and removes the URL again on success or failure. The
 * usage methods send click or impression events built from the ad's fields and pass the matching
 * tracking URLs to FLAdManager. Two converters wrap the ad in a FeedItem that points back to it.
 */
package flipboard.model

import flipboard.service.DownloadUtil
import flipboard.service.FLAdManager
import flipboard.service.Section
import flipboard.service.StoryboardItem
import flipboard.service.ad.AdRepository
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.Download
import flipboard.util.FlipboardUtil
import flipboard.util.Load
import flipboard.util.ZipFileUtil
import flipboard.util.appContext
import flipboard.util.log
import java.io.File
import java.io.Serializable
import kotlin.concurrent.thread
import rx.android.schedulers.AndroidSchedulers

/**
 * As a data class, only the constructor fields take part in equals, hashCode, toString and copy.
 * isReporting and storyboardItems, declared in the body, are left out of all four.
 */
data class FlipboardAd(
        val actionURL: ActionURL,
        val ad_id: String,
        @JvmField val ad_slot: String,
        val advertiser: String,
        val click_tracking_urls: List<String>,
        val impression_tracking_urls: List<String>,
        val impression_id: String,
        val inlineImage: Image?,
        @JvmField val min_items_before_shown: Int,
        var min_pages_before_shown: Int = 0,
        val min_pages_before_first_shown: Int = 0,
        val video_info: VideoInfo?,
        val status: String,
        val title: String,
        val excerpt: String?,
        val item: FeedItem?,
        val ad_icon_style: String? = "",
        val buttons: List<AdButtonInfo>?,
        val type: String,
        val section_id: String,
        val web: WebInfo?,
        val background: String? = ""
) : Serializable {

    /**
     * The TYPE_ values are matched against type and the STATUS_ values against status, by exact
     * string equality.
     */
    companion object {
        const val TYPE_FULL_PAGE_WEB = "web"
        const val TYPE_FULL_PAGE_STATIC = "fpage"
        const val TYPE_FULL_PAGE_PROMOTED_ITEM = "pitem"
        const val TYPE_FULL_PAGE_PROMOTED_VIDEO = "pvideo"
        const val TYPE_FULL_PAGE_PROMOTED_VIDEO_NEW = "pvideo_v2"
        const val TYPE_STORY_BOARD = "storyboard"
        const val TYPE_HALF_APOST = "hapost"
        const val TYPE_APOST = "apost"
        const val TYPE_ARTICLE_BANNER_TOP = "article_banner_top"
        const val STATUS_VALID = "valid"
        const val STATUS_STAGING = "staging"
        const val STATUS_INVALID = "invalid"

        /**
         * Six full-page types; isFullPageAd checks type against this array.
         */
        val FULL_PAGE_TYPES = arrayOf(TYPE_FULL_PAGE_STATIC, TYPE_FULL_PAGE_PROMOTED_ITEM,
                TYPE_FULL_PAGE_PROMOTED_VIDEO, TYPE_FULL_PAGE_PROMOTED_VIDEO_NEW, TYPE_STORY_BOARD,
                TYPE_FULL_PAGE_WEB)

        /**
         * Three inline types plus the six full-page types make nine accepted types; toList leaves
         * a read-only copy. For example "pvideo_v2" is accepted only because it comes in through
         * FULL_PAGE_TYPES.
         */
        val VALID_TYPES = mutableListOf(
                TYPE_APOST,
                TYPE_HALF_APOST,
                TYPE_ARTICLE_BANNER_TOP
        ).apply { addAll(FULL_PAGE_TYPES) }.toList()

        /**
         * Compared with background by isScaleAd and isCropAd; the default "" or a null background
         * matches neither.
         */
        const val AD_CROP = "crop"
        const val AD_SCALE = "scale"
    }

    var isReporting = false
    var storyboardItems: List<StoryboardItem>? = null

    val isStatusValid: Boolean
    get() {
        // Status "valid" is always accepted; "staging" is accepted only while CDN logging is
        // enabled, and any other status, such as "invalid", never is.
        return (if (FlipboardUtil.isCdnLogEnabled()) listOf(STATUS_VALID, STATUS_STAGING) else listOf(STATUS_VALID)).contains(status)
    }

    /**
     * Downloads info.url into file, which preload passes as the zip location. On success a ".zip"
     * file is unpacked into the ad page location for the same URL, which is the path isReady
     * checks. An unzip error is only printed, so the ad stays not ready and a later preload can
     * try again, since the URL has already been removed from the in-progress set.
     */
    private fun downloadFullPageWebAd(info: WebInfo?, file: File) {
        val downLoader = DownloadUtil.create(info?.url, file.absolutePath, 1, object : DownloadUtil.OnDownloadListener {

            override fun onDownloadSuccess() {
                log().info("preload url=" + info?.url)
                Download.inProgressUrls.remove(info?.url)
                val adFile = AdRepository.getAdPageFile(appContext(), info?.url)
                val fileName = file.name
                // A downloaded zip archive is unpacked into the ad page location
                if (fileName.endsWith(".zip")) {
                    try {
                        ZipFileUtil.unzip(file, adFile.absolutePath)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onDownloadFailed(e: Exception) {
                Download.inProgressUrls.remove(info?.url)
            }

            override fun onDownloadProgress(currentProgress: Int) {
                log().info("fullPage ad web download --- url = " + info?.url + " --- progress = " + currentProgress)
            }
        })
        // start runs on a new thread so the caller is not blocked by the download.
        thread {
            downLoader.start()
        }
    }

    /**
     * Both the status and the type must be accepted; an ad with status "valid" and an unknown type
     * is not valid.
     */
    val isValid: Boolean
        get() = isStatusValid && VALID_TYPES.contains(type)


    val isFullPageAd: Boolean
        get() = FULL_PAGE_TYPES.contains(type)

    val isFullPageStaticAd: Boolean
        get() = type == TYPE_FULL_PAGE_STATIC

    val isFullPagePromotedItemAd: Boolean
        get() = type == TYPE_FULL_PAGE_PROMOTED_ITEM

    val isFullPagePromotedVideoAd: Boolean
        get() = type == TYPE_FULL_PAGE_PROMOTED_VIDEO

    val isFullPagePromotedVideoNewAd: Boolean
        get() = type == TYPE_FULL_PAGE_PROMOTED_VIDEO_NEW

    val isFullPageWebAd: Boolean
        get() = type == TYPE_FULL_PAGE_WEB

    val isStoryboard: Boolean
        get() = type == TYPE_STORY_BOARD

    val isHalfPageAd: Boolean
        get() = type == TYPE_HALF_APOST

    /**
     * A video ad is ready once the temp file for its video URL exists, and a web ad once its
     * unpacked page location exists. A missing URL gives false: a "pvideo" ad with null video_info
     * is never ready. Every other type needs no download and is always ready.
     */
    val isReady: Boolean
        get() {
            return when {
                isFullPagePromotedVideoAd || isFullPagePromotedVideoNewAd -> {
                    video_info?.url?.let { Download.getTempFile(it).exists() } ?: false
                }
                isFullPageWebAd -> {
                    web?.url?.let { AdRepository.getAdPageFile(appContext(), it).exists() } ?: false
                }
                else -> true
            }
        }


    /**
     * True when ad_slot is "fp_fixed".
     */
    val isFixedAd: Boolean
        get() = ad_slot == "fp_fixed"

    fun isScaleAd() : Boolean = background == AD_SCALE

    fun isCropAd() : Boolean = background == AD_CROP

    /**
     * Returns at once when isReady is true; only video and web ads trigger a download, and other
     * types fall through the when untouched.
     */
    fun preload() {
        if (isReady) {
            return
        }
        when {
            isFullPagePromotedVideoAd || isFullPagePromotedVideoNewAd -> {
                val videoUrl = video_info?.url
                // Null or blank video URLs are skipped, so such an ad stays not ready.
                if (videoUrl != null && videoUrl.isNotBlank()) {
                    // The URL is marked in progress before the download starts, so a second
                    // preload call made during the download does nothing.
                    if (!Download.inProgressUrls.contains(videoUrl)) {
                        Download.inProgressUrls.add(videoUrl)
                        // observeOn makes the success and error handlers run on the Android main
                        // thread, where they clear the in-progress mark.
                        Download.downloadToTempFile(videoUrl, Load.client())
                                .doOnNext {}
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    log().info("preload url=" + videoUrl)
                                    Download.inProgressUrls.remove(videoUrl)
                                }, {
                                    it.printStackTrace()
                                    Download.inProgressUrls.remove(videoUrl)
                                })
                    }
                }
            }
            isFullPageWebAd -> {
                // web is a val, so the null check lets web.url be used directly in the block.
                if (web?.url != null && !web.url.isBlank()) {
                    if (!Download.inProgressUrls.contains(web.url)) {
                        Download.inProgressUrls.add(web.url)
                        // The package goes to the zip location first and is unpacked to the page
                        // location after it arrives.
                        val adPageFile = AdRepository.getAdZipFile(appContext(), web.url)
                        downloadFullPageWebAd(web, adPageFile)
                    }
                }
            }
        }
    }

    /**
     * ad_id is sent as both ad_id and item_id. A null section leaves section_id and section_title
     * null.
     */
    fun submitClickUsage(section: Section?) {
        UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.ad)
                .set("ad_id", ad_id)
                .set("item_id", ad_id)
                .set("item_type", type)
                .set("item_title", title)
                .set("section_id", section?.remoteId)
                .set("section_title", section?.title)
                .set("ad_slot", ad_slot)
                .set("impression_id", impression_id)
                .submit()
        // The click tracking URLs are passed on after the usage event is submitted.
        FLAdManager.notifyTrackingUrls(click_tracking_urls)
    }

    @JvmOverloads
    fun submitImpressionUsage(section: Section?, callback: UsageEvent.RequestCallback? = null) {
        UsageEvent.create(UsageEvent.EventAction.impression, UsageEvent.EventCategory.ad)
                .set("ad_id", ad_id)
                .set("item_id", ad_id)
                .set("item_type", type)
                .set("item_title", title)
                .set("section_id", section?.remoteId)
                .set("section_title", section?.title)
                .set("ad_slot", ad_slot)
                .set("impression_id", impression_id)
                .setRequestCallback(callback)
                .submit()
        FLAdManager.notifyTrackingUrls(impression_tracking_urls)
    }

    /**
     * Sends the same fields as submitImpressionUsage, but takes the section id and title as
     * strings instead of a Section.
     */
    fun submitImpressionUsageReadMore(sectionRemoteId: String, sectionTitle: String, callback: UsageEvent.RequestCallback?) {
        UsageEvent.create(UsageEvent.EventAction.impression, UsageEvent.EventCategory.ad)
                .set("ad_id", ad_id)
                .set("item_id", ad_id)
                .set("item_type", type)
                .set("item_title", title)
                .set("section_id", sectionRemoteId)
                .set("section_title", sectionTitle)
                .set("ad_slot", ad_slot)
                .set("impression_id", impression_id)
                .setRequestCallback(callback)
                .submit()
        FLAdManager.notifyTrackingUrls(impression_tracking_urls)
    }

    /**
     * Sets the subtype to "apost" whatever this ad's type is. flipboardAd points back to this ad,
     * so code holding only the FeedItem can still reach it.
     */
    fun toFeedItem(): FeedItem {
        val feedItem = FeedItem()
        feedItem.type = "post"
        feedItem.subtype = "apost"
        feedItem.id = ad_id
        feedItem.impressionId = impression_id
        feedItem.title = title
        feedItem.actionURL = this.actionURL
        feedItem.inlineImage = this.inlineImage

        feedItem.clickTrackingUrls = click_tracking_urls
        feedItem.impressionTrackingUrls = impression_tracking_urls
        feedItem.authorDisplayName = advertiser
        feedItem.ad_icon_style = ad_icon_style
        feedItem.strippedExcerptText = excerpt
        feedItem.flipboardAd = this
        return feedItem
    }

    /**
     * Same mapping as toFeedItem except the subtype is "article_banner_top".
     */
    fun toArticleTopBannerAdFeedItem(): FeedItem {
        val feedItem = FeedItem()
        feedItem.type = "post"
        feedItem.subtype = "article_banner_top"
        feedItem.id = ad_id
        feedItem.impressionId = impression_id
        feedItem.title = title
        feedItem.actionURL = this.actionURL
        feedItem.inlineImage = this.inlineImage
        feedItem.clickTrackingUrls = click_tracking_urls
        feedItem.impressionTrackingUrls = impression_tracking_urls
        feedItem.authorDisplayName = advertiser
        feedItem.ad_icon_style = ad_icon_style
        feedItem.strippedExcerptText = excerpt
        feedItem.flipboardAd = this
        return feedItem
    }
}
