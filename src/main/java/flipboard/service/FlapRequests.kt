package flipboard.service

import android.os.Build
import flipboard.app.FlipboardApplication
import flipboard.model.CommentaryResult
import flipboard.model.CommentsCount
import flipboard.model.DailyVideoResponse
import flipboard.model.FlapObjectResult
import flipboard.model.FlipboardAdResponse
import flipboard.model.RecommendSectionResult
import flipboard.model.RelatedItemsResponse
import flipboard.model.SectionInfoResponse
import flipboard.model.SplashAdResult
import flipboard.model.UserInfo
import flipboard.model.flapresponse.FlipboardBaseResponse
import flipboard.toolbox.AndroidUtil
import flipboard.util.MacAddress
import flipboard.util.getAppContext
import flipboard.util.getBootMark
import flipboard.util.getDefaultUserAgent
import flipboard.util.getDensityDpi
import flipboard.util.getOperatorType
import flipboard.util.getScreenHeight
import flipboard.util.getScreenWidth
import flipboard.util.getUpdateMark
import flipboard.util.share.IntenetUtil
import rx.Observable
import rx.schedulers.Schedulers

/*
 * Requests to the Flap server that the Kotlin screens make by name; each runs on the io scheduler.
 */

private fun network() = FlapClient.getNetwork()

fun emailLogin(email: String, password: String): Observable<UserInfo> =
        network().preLogin(email, password).subscribeOn(Schedulers.io())

fun mobileLogin(phone: String, code: String, inviteCode: String?): Observable<UserInfo> =
        network().loginWithMobile(phone, code, inviteCode).subscribeOn(Schedulers.io())

fun publisherLogin(email: String, password: String): Observable<UserInfo> =
        network().publisherLogin(email, password).subscribeOn(Schedulers.io())

fun publisherRegister(email: String, password: String): Observable<FlipboardBaseResponse> =
        network().publisherRegister(email, password).subscribeOn(Schedulers.io())

fun resetPublisherPassword(email: String): Observable<FlipboardBaseResponse> =
        network().sendResetPasswordEmail(email).subscribeOn(Schedulers.io())

fun sendPublisherActivationEmail(email: String): Observable<FlipboardBaseResponse> =
        network().sendActivationEmail(email).subscribeOn(Schedulers.io())

/** Asks the server to text a verification code to this phone number. */
fun String.requestVerificationCode(): Observable<FlapObjectResult<String>> =
        network().getMobileCode(this, null).subscribeOn(Schedulers.io())

fun sendVerificationCode(phone: String): Observable<FlapObjectResult<String>> = phone.requestVerificationCode()

fun topSections(): Observable<SectionInfoResponse> = network().topSections().subscribeOn(Schedulers.io())

/** Sections recommended to the user (ten of them). */
fun getRecommendSections(): Observable<RecommendSectionResult> = FlapClient.getRecommendSections(10)

fun requestRelatedItems(url: String, sectionId: String): Observable<RelatedItemsResponse> =
        network().relatedItems(url, sectionId).subscribeOn(Schedulers.io())

/** The ads of the given slots of a feed, for the whole screen. */
fun requestFlipboardAds(feedId: String, slots: List<String>): Observable<FlipboardAdResponse?> =
        fetchSizedAds(feedId, slots, FlipboardManager.instance.settingsPrefs.getString("ad_override", "") ?: "",
                getScreenWidth(), getScreenHeight(), getScreenWidth() / getScreenHeight().toFloat())

/**
 * The ads of the given slots of a feed for a width x height space; adOverride asks the ad server
 * for one particular ad (debug setting). A failed request gives null.
 */
fun fetchSizedAds(feedId: String, slots: List<String>, adOverride: String,
                  width: Int = getScreenWidth(), height: Int = getScreenHeight(),
                  ratio: Float = width / height.toFloat()): Observable<FlipboardAdResponse?> {
    val context = FlipboardApplication.instance
    return network().flipboardAds(feedId, adOverride, slots.joinToString(","),
            width.toString(), height.toString(), ratio.toString(),
            AndroidUtil.getDeviceId(context),
            MacAddress.getMacAddress(context),
            getDensityDpi().toString(),
            getScreenWidth(),
            getScreenHeight(),
            if (AndroidUtil.isTablet(context)) 0 else 1,
            getOperatorType(),
            IntenetUtil.getNetworkType(getAppContext()),
            getDefaultUserAgent(),
            Build.VERSION.RELEASE,
            getBootMark(),
            getUpdateMark())
            .subscribeOn(Schedulers.io())
            .map<FlipboardAdResponse?> { it }
            .onErrorReturn { null }
}

// Daily video service, asked at the server base URL setting (as FlapClient.getDailyVideo): each call
// names the video and the user; the version and auth headers identify the client.
private const val VIDEO_API_VERSION = "1"

private fun videoUrl(action: String, videoId: String?) = "${FlapClient.getServerBaseUrl()}/$action?vid=${videoId ?: ""}"

fun recordVideoView(videoId: String?, uid: String?): Observable<DailyVideoResponse>? =
        network().dailyVideoReportPlay(videoUrl("play", videoId), VIDEO_API_VERSION, uid ?: "").subscribeOn(Schedulers.io())

fun getVideoLikeStatus(videoId: String?, uid: String?): Observable<DailyVideoResponse>? =
        network().dailyVideoLikeCount(videoUrl("likestatus", videoId), VIDEO_API_VERSION, uid ?: "").subscribeOn(Schedulers.io())

fun likeVideo(videoId: String?, uid: String?): Observable<DailyVideoResponse>? =
        network().dailyVideoLike(videoUrl("like", videoId), VIDEO_API_VERSION, uid ?: "").subscribeOn(Schedulers.io())

fun unlikeVideo(videoId: String?, uid: String?): Observable<DailyVideoResponse>? =
        network().dailyVideoUnlike(videoUrl("unlike", videoId), VIDEO_API_VERSION, uid ?: "").subscribeOn(Schedulers.io())

/** The social activity (likes, comments) of one item, or null when the server has none. */
fun getItemCommentary(oid: String): Observable<CommentaryResult.Item> =
        network().commentary(listOf(oid), false).subscribeOn(Schedulers.io())
                .map<CommentaryResult.Item> { it.items?.firstOrNull() }

/** How many comments an article has (0 also counts VIP comments). */
fun getCommentsCount(articleId: String): Observable<CommentsCount> =
        network().commentsCount(articleId, 0).subscribeOn(Schedulers.io())

/** The ads of the given slots of a feed, for the whole screen; adOverride asks for one particular ad. */
fun requestAds(feedId: String, slots: List<String>, adOverride: String): Observable<FlipboardAdResponse?> =
        fetchSizedAds(feedId, slots, adOverride)

/** The splash ads of the given categories (slots) for a width x height screen, from the ad server. */
fun fetchCoverStories(feedId: String, categories: List<String>, adOverride: String, width: Int, height: Int,
                      ratio: Float, channel: String?): Observable<SplashAdResult> {
    val context = FlipboardApplication.instance
    return network().flipboardSplashAds(feedId, adOverride, categories.joinToString(","),
            width.toString(), height.toString(), ratio.toString(), channel,
            AndroidUtil.getDeviceId(context),
            MacAddress.getMacAddress(context),
            getDensityDpi().toString(),
            getScreenWidth(),
            getScreenHeight(),
            if (AndroidUtil.isTablet(context)) 0 else 1,
            getOperatorType(),
            IntenetUtil.getNetworkType(getAppContext()),
            getDefaultUserAgent(),
            Build.VERSION.RELEASE,
            getBootMark(),
            getUpdateMark())
            .subscribeOn(Schedulers.io())
}
