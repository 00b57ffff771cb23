/*
 * Shows a custom share bottom sheet for hashtags, sharp tags, images and feed items, then routes
 * the picked target id string to QQ, Qzone, WeChat session or timeline, Weibo, the clipboard or a
 * fallback titled share sheet. Most public entries build a ShareSheetHashTagView whose callback
 * dismisses the sheet, may log usage, checks that the target app is installed or that the WeChat
 * manager is available, and then calls the matching service manager or SocialHelper. Image shares
 * first load the bitmap with Glide. For QQ, Qzone and Weibo they then write it to a file on the io
 * scheduler and hand the result back on the main thread. The helper keeps no fields of its own,
 * and values passed between steps live in closures such as the captured flipboardUrl in
 * shareToOther.
 */
package flipboard.util.share

import android.content.ActivityNotFoundException
import android.graphics.Bitmap
import android.net.Uri
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.flipboard.bottomsheet.commons.IntentPickerSheetView
import flipboard.FlavorModule
import flipboard.activities.FlipboardActivity
import flipboard.gui.FLToast
import flipboard.gui.view.sharesheethashtagview.ShareSheetHashTagView
import flipboard.io.GlideApp
import flipboard.model.FeedItem
import flipboard.model.Hashtag
import flipboard.service.QQServiceManager
import flipboard.service.Section
import flipboard.service.WeChatServiceManager
import flipboard.service.WeiboServiceManager
import flipboard.toolbox.AndroidUtil
import flipboard.toolbox.usage.UsageEvent
import flipboard.usage.UsageHelper
import flipboard.util.UsageEventUtils
import flipboard.util.isFbImageShareEnabled
import flipboard.util.showToast
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Holds no instance state; every entry point lives in the companion object, so callers use it like
 * a set of static functions.
 */
class SocialShareHelper {

    companion object {

        /**
         * Shows the share sheet for a hashtag page and shares the given title, excerpt, extra and
         * shareUrl as text; the hashtag only feeds the usage log. Every tap is logged first, even
         * when the target app is missing or the id matches no branch.
         */
        fun shareHashtag(
            activity: FlipboardActivity,
            navFrom: String,
            title: String,
            excerpt: String,
            extra: String?,
            shareUrl: String,
            hashtag: Hashtag
        ) {
            // 自定义的分享弹窗实现
            val shareSheet = ShareSheetHashTagView(activity, false, false, false, null, { id: String? ->
                val wxApi = FlavorModule.getWeChatServiceManager(activity)
                // Looked up on every tap, WeChat or not; the WeChat branches test this flag so
                // that wxApi!! is reached only when wxApi is non-null.
                val wxAvailable = wxApi != null && wxApi.isAvailable
                // A null id is logged as an empty target string.
                UsageEventUtils.logCircleShare(navFrom, hashtag.hashtagId, hashtag.displayName, id ?: "")
                // The sheet is dismissed for every id, so a missing app leaves only the failure
                // toast on screen.
                activity.bottomSheetLayout?.dismissSheet()
                // Ids outside the six handled here do nothing beyond the log and the dismissal.
                when (id) {
                    "qq" -> {
                        // The QQ manager is given this activity just before each share call.
                        if (AndroidUtil.isAppInstalled(activity, "com.tencent.mobileqq")) {
                            QQServiceManager.getInstance().setAppContext(activity)
                            QQServiceManager.getInstance().shareToQQ(activity, title, excerpt, extra, shareUrl)
                        } else {
                            FLToast.showFailureToast(activity, "QQ未安装")
                        }
                    }

                    "qzone" -> {
                        // Qzone shares also go through the QQ package, so this branch uses the
                        // same install check and the same missing-app toast as the qq branch.
                        if (AndroidUtil.isAppInstalled(activity, "com.tencent.mobileqq")) {
                            QQServiceManager.getInstance().setAppContext(activity)
                            QQServiceManager.getInstance().shareToQzone(activity, title, excerpt, extra, shareUrl)
                        } else {
                            FLToast.showFailureToast(activity, "QQ未安装")
                        }
                    }

                    "wechat_session" -> {
                        if (wxAvailable) {
                            // SocialHelper builds the WeChat text message from title, excerpt,
                            // extra and shareUrl; the scene constant, session here and timeline in
                            // the next branch, is the only difference between the two branches.
                            SocialHelper.shareTextToWeChat(
                                wxApi!!,
                                title,
                                excerpt,
                                extra,
                                shareUrl,
                                WeChatServiceManager.WECHAT_SCENESESSION,
                                navFrom ?: ""
                            )
                        } else {
                            FLToast.showFailureToast(activity, "微信未安装")
                        }
                    }

                    "wechat_timeline" -> {
                        if (wxAvailable) {
                            SocialHelper.shareTextToWeChat(
                                wxApi!!,
                                title,
                                excerpt,
                                extra,
                                shareUrl,
                                WeChatServiceManager.WECHAT_SCENETIMELINE,
                                navFrom ?: ""
                            )
                        } else {
                            FLToast.showFailureToast(activity, "微信未安装")
                        }
                    }

                    "weibo" -> {
                        // Weibo needs three calls in this order: context, SDK setup, then
                        // shareText with only the title and shareUrl, so excerpt and extra are not
                        // sent to Weibo.
                        if (AndroidUtil.isAppInstalled(activity, "com.sina.weibo")) {
                            WeiboServiceManager.getInstance().setContext(activity)
                            WeiboServiceManager.getInstance().setupSdk(activity)
                            WeiboServiceManager.getInstance().shareText(title, shareUrl, true)
                        } else {
                            FLToast.showFailureToast(activity, "微博未安装")
                        }
                    }

                    "share_link" -> {
                        // Copies the raw shareUrl; this target needs no app check.
                        AndroidUtil.copyToClipboard(activity, shareUrl)
                        showToast(activity, "复制成功")
                    }
                }
            }, null, { activity.bottomSheetLayout?.dismissSheet() }, null, false)
            // If the activity has no bottomSheetLayout, the ?. call makes this a silent no-op and
            // no sheet appears.
            activity.bottomSheetLayout?.showWithSheetView(shareSheet)
        }

        /**
         * 分享图片
         */
        fun shareImage(activity: FlipboardActivity, url: String) {

            // Unlike the text shares, nothing is checked or logged until the picked target has a
            // downloaded bitmap. Each tap starts a fresh Glide load of url, and the app check,
            // usage submit and share all run in onResourceReady.
            val shareSheet = ShareSheetHashTagView(
                activity,
                false,
                false,
                false,
                null,
                { type: String? ->

                    activity.bottomSheetLayout?.dismissSheet()
                    // wxApi is read only for this availability flag; the WeChat image helpers look
                    // the manager up again when they run.
                    val wxApi = FlavorModule.getWeChatServiceManager(activity)
                    val wxAvailable = wxApi != null && wxApi.isAvailable

                    //usage 埋点字段
                    val usageEvent = UsageEvent.create(UsageEvent.EventAction.share, UsageEvent.EventCategory.image)
                    // The event is created on each tap with the url but is submitted only after a
                    // target passes its install check, with target_id filled in, so taps on a
                    // missing app log nothing.
                    usageEvent.set(UsageEvent.CommonEventData.url, url)

                    // Loads through the application context, so the request is bound to the
                    // application lifecycle rather than the activity's.
                    GlideApp.with(activity.applicationContext)
                        .asBitmap()
                        .load(url)
                        .into(object : SimpleTarget<Bitmap>() {
                            // Runs once the bitmap is ready; if the load fails this callback never
                            // fires.
                            override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                                // Only five targets are handled here; share_link and any other id
                                // do nothing after the download.
                                when (type) {
                                    "qq" -> {
                                        if (AndroidUtil.isAppInstalled(activity, "com.tencent.mobileqq")) {
                                            usageEvent.set(
                                                UsageEvent.CommonEventData.target_id,
                                                "qq"
                                            ).submit()
                                            // QQ and Qzone image shares go through a temporary jpg
                                            // file, WeChat gets the bitmap directly, and Weibo
                                            // goes through shareTextAndImage.
                                            shareImageToQQ(activity, bitmap)
                                        } else {
                                            FLToast.showFailureToast(activity, "QQ未安装")
                                        }
                                    }
                                    "qzone" -> {
                                        if (AndroidUtil.isAppInstalled(activity, "com.tencent.mobileqq")) {
                                            usageEvent.set(
                                                UsageEvent.CommonEventData.target_id,
                                                "qzone"
                                            ).submit()
                                            shareImageToQZone(activity, bitmap)
                                        } else {
                                            FLToast.showFailureToast(activity, "QQ未安装")
                                        }
                                    }
                                    "wechat_session" -> {
                                        if (wxAvailable) {
                                            // target_id equals the picked id string, so the logged
                                            // target matches the button tapped.
                                            usageEvent.set(UsageEvent.CommonEventData.target_id, "wechat_session").submit()
                                            shareImageToWechatSession(activity, bitmap)
                                        } else {
                                            FLToast.showFailureToast(activity, "微信未安装")
                                        }
                                    }
                                    "wechat_timeline" -> {
                                        if (wxAvailable) {
                                            usageEvent.set(UsageEvent.CommonEventData.target_id, "wechat_timeline").submit()
                                            shareImageToWechatTimeline(activity, bitmap)
                                        } else {
                                            FLToast.showFailureToast(activity, "微信未安装")
                                        }
                                    }
                                    "weibo" -> {
                                        if (AndroidUtil.isAppInstalled(activity, "com.sina.weibo")) {
                                            usageEvent.set(UsageEvent.CommonEventData.target_id, "weibo").submit()
                                            shareImageToWeibo(activity, bitmap)
                                        } else {
                                            FLToast.showFailureToast(activity, "微博未安装")
                                        }
                                    }
                                }
                            }
                        })
                },
                null,
                { activity.bottomSheetLayout?.dismissSheet() },
                null,
                false
            )
            activity.bottomSheetLayout?.showWithSheetView(shareSheet)
        }

        // 分享到QQ
        private fun shareImageToQQ(activity: FlipboardActivity, bmp: Bitmap) {
            // Writes the bitmap to a file named after the current time in milliseconds, for
            // example 1234567890123.jpg, on the io scheduler. It then passes that file's path to
            // the QQ manager on the main thread.
            Observable
                .just(bmp)
                .map({ bitmap: Bitmap ->
                    bitmap
                })
                .map({ bitmap: Bitmap? ->
                    AndroidUtil.assertNotMainThread("shareToQQ")
                    // assertNotMainThread checks that subscribeOn has moved the file save off the
                    // UI thread.
                    SocialHelper.saveBitmapToUri(activity, "${System.currentTimeMillis()}.jpg", bitmap)
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result: Uri ->
                        QQServiceManager.getInstance().setAppContext(activity)
                        // The QQ image share takes a file path rather than a Uri, so only Uri.path
                        // is passed.
                        QQServiceManager.getInstance().shareImageToQQ(activity, result.path!!)
                    },
                    { throwable: Throwable ->
                        throwable.printStackTrace()
                        // An error in the save step lands here and shows the common failure toast.
                        shareFailed(activity)
                    })
        }

        // 分享到QZone
        private fun shareImageToQZone(activity: FlipboardActivity, bmp: Bitmap) {
            // Same pipeline as shareImageToQQ, differing only in the tag given to the thread
            // assert and the Qzone share call at the end.
            Observable
                .just(bmp)
                .map({ bitmap: Bitmap ->
                    bitmap
                })
                .map({ bitmap: Bitmap? ->
                    AndroidUtil.assertNotMainThread("shareToQZone")
                    SocialHelper.saveBitmapToUri(activity, "${System.currentTimeMillis()}.jpg", bitmap)
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result: Uri? ->
                    QQServiceManager.getInstance().setAppContext(activity)
                    QQServiceManager.getInstance().shareImageToQzone(activity, result?.path!!)
                }, { throwable ->
                    throwable.printStackTrace()
                    shareFailed(activity)
                })
        }

        // 分享到WX好友
        private fun shareImageToWechatSession(activity: FlipboardActivity, bmp: Bitmap) {
            // No file is written for WeChat: the bitmap passes through unchanged and is handed
            // over on the main thread.
            Observable
                .just(bmp)
                .map({ bitmap: Bitmap ->
                    bitmap
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result: Bitmap ->
                    val wxApi = FlavorModule.getWeChatServiceManager(activity)
                    // The manager is fetched again here; if it is null at this point, the share is
                    // dropped without a toast.
                    wxApi?.shareBitmapToSession(result)
                }, { throwable ->
                    throwable.printStackTrace()
                    shareFailed(activity)
                })

        }

        // 分享到WX朋友圈
        private fun shareImageToWechatTimeline(activity: FlipboardActivity, bmp: Bitmap) {
            // Timeline variant of the session share; only the final manager call differs.
            Observable
                .just(bmp)
                .map({ bitmap: Bitmap ->
                    bitmap
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result: Bitmap ->
                    val wxApi = FlavorModule.getWeChatServiceManager(activity)
                    wxApi?.shareBitmapToTimeline(result)
                }, { throwable ->
                    throwable.printStackTrace()
                    shareFailed(activity)
                })
        }

        /**
         * Same target handling as shareHashtag, but the usage log goes through logSharpTagShare
         * with the sharp tag string, and it is written after the sheet is dismissed rather than
         * before.
         */
        fun shareSharpTag(
            activity: FlipboardActivity,
            navFrom: String,
            title: String,
            excerpt: String,
            extra: String?,
            shareUrl: String,
            sharpTag: String
        ) {

            // 自定义的分享弹窗实现
            val shareSheet = ShareSheetHashTagView(activity, false, false, false, null, { id: String? ->

                val wxApi = FlavorModule.getWeChatServiceManager(activity)
                // Guards every wxApi!! below, as in shareHashtag.
                val wxAvailable = wxApi != null && wxApi.isAvailable

                activity.bottomSheetLayout?.dismissSheet()

                // usage 埋点
                UsageEventUtils.logSharpTagShare(sharpTag, navFrom, id ?: "")

                // The branches below match shareHashtag one for one, sharing the same title,
                // excerpt, extra and shareUrl.
                when (id) {
                    "qq" -> {
                        if (AndroidUtil.isAppInstalled(activity, "com.tencent.mobileqq")) {
                            QQServiceManager.getInstance().setAppContext(activity)
                            QQServiceManager.getInstance().shareToQQ(activity, title, excerpt, extra, shareUrl)
                        } else {
                            FLToast.showFailureToast(activity, "QQ未安装")
                        }
                    }

                    "qzone" -> {
                        if (AndroidUtil.isAppInstalled(activity, "com.tencent.mobileqq")) {
                            QQServiceManager.getInstance().setAppContext(activity)
                            QQServiceManager.getInstance().shareToQzone(activity, title, excerpt, extra, shareUrl)
                        } else {
                            FLToast.showFailureToast(activity, "QQ未安装")
                        }
                    }

                    "wechat_session" -> {
                        if (wxAvailable) {
                            SocialHelper.shareTextToWeChat(
                                wxApi!!,
                                title,
                                excerpt,
                                extra,
                                shareUrl,
                                WeChatServiceManager.WECHAT_SCENESESSION,
                                navFrom ?: ""
                            )
                        } else {
                            FLToast.showFailureToast(activity, "微信未安装")
                        }
                    }

                    "wechat_timeline" -> {
                        if (wxAvailable) {
                            SocialHelper.shareTextToWeChat(
                                wxApi!!,
                                title,
                                excerpt,
                                extra,
                                shareUrl,
                                WeChatServiceManager.WECHAT_SCENETIMELINE,
                                navFrom ?: ""
                            )
                        } else {
                            FLToast.showFailureToast(activity, "微信未安装")
                        }
                    }

                    "weibo" -> {
                        if (AndroidUtil.isAppInstalled(activity, "com.sina.weibo")) {
                            WeiboServiceManager.getInstance().setContext(activity)
                            WeiboServiceManager.getInstance().setupSdk(activity)
                            WeiboServiceManager.getInstance().shareText(title, shareUrl, true)
                        } else {
                            FLToast.showFailureToast(activity, "微博未安装")
                        }
                    }

                    "share_link" -> {
                        AndroidUtil.copyToClipboard(activity, shareUrl)
                        showToast(activity, "复制成功")
                    }
                }
            }, null, { activity.bottomSheetLayout?.dismissSheet() }, null, false)
            activity.bottomSheetLayout?.showWithSheetView(shareSheet)
        }

        /**
         * Saves the bitmap on the io scheduler and hands the resulting Uri to function on the main
         * thread. When isFbImageShareEnabled is true, the file is saved through saveBitmapToUri as
         * <millis>.fb; otherwise saveBitmapForShare chooses the destination.
         */
        fun shareTextAndImage(activity: FlipboardActivity, bitmap: Bitmap, function: (result: Uri) -> Unit) {
            Observable
                .just(bitmap)
                .map { bmp ->
                    if (isFbImageShareEnabled()) {
                        SocialHelper.saveBitmapToUri(activity, "${System.currentTimeMillis()}.fb", bmp)
                    } else {
                        SocialHelper.saveBitmapForShare(activity, bmp)
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    function(result)
                }, { throwable ->
                    throwable.printStackTrace()
                    // On error, function is never called and the user gets the failure toast
                    // instead.
                    shareFailed(activity)
                })
        }

        /**
         * Common failure toast for every Rx share pipeline in this helper.
         */
        private fun shareFailed(activity: FlipboardActivity) {
            FLToast.showFailureToast(activity, "分享失败,请稍后重试")
        }

        /**
         * Item share sheet with related hashtags and a poster option. statusId is written onto
         * both items first. If item or section is null, the method falls back to SocialHelper's
         * titled share sheet for otherItem; otherwise it shows the custom sheet and passes the
         * hashtag callbacks and both flags to the view.
         */
        fun shareToHashTag(
            item: FeedItem?,
            otherItem: FeedItem?,
            activity: FlipboardActivity,
            section: Section?,
            extra: String?,
            statusId: String?,
            relatedHashtagList: ArrayList<Hashtag>,
            flagA: Boolean,
            flagB: Boolean,
            onShareDone: (() -> Unit)?,
            onHashtagCreate: ((Hashtag?) -> Unit)?,
            onTargetPoster: (() -> Unit)?
        ) {
            //设置statusId
            item?.statusId = statusId
            // This runs before the null check, so otherItem carries the statusId even on the
            // fallback path.
            otherItem?.statusId = statusId

            if (item == null || section == null) {
                // A blank or missing otherItem id becomes an empty string, so the dmBtnId passed
                // on is never null.
                val dmBtnId = if (otherItem?.id.isNullOrBlank()) "" else otherItem?.id
                // No listener is given on this path, so onShareDone is not called from the
                // fallback sheet.
                SocialHelper.showShareSheetWithTitle(activity, otherItem, section, extra, statusId, null, dmBtnId)
            } else {
                // 自定义的分享弹窗实现
                val shareSheet = ShareSheetHashTagView(activity, false, false, false, relatedHashtagList, { id: String? ->

                    val wxApi = FlavorModule.getWeChatServiceManager(activity)
                    // Same availability guard that lets wxApi!! below reach only a non-null
                    // manager.
                    val wxAvailable = wxApi != null && wxApi.isAvailable

                    //上报
                    val isJustForOpen = !(id == "more" || id == "target_poster")
                    // Example: id qq with item.id abc gives abc, and a blank item.id gives an
                    // empty string. more and target_poster always get an empty string.
                    val flipboardUrl = if (isJustForOpen) if (item.id.isNullOrBlank()) "" else item.id else ""
                    if (isJustForOpen) {
                        SocialHelper.recordItemShare(item, section, id, extra, flipboardUrl)
                        activity.bottomSheetLayout?.dismissSheet()
                        // onShareDone fires as soon as a share target is picked, before the branch
                        // below runs and even if that branch then shows a missing-app toast.
                        onShareDone?.invoke()
                    }
                    when (id) {
                        "target_poster" -> {
                            //生成海报
                            onTargetPoster?.invoke()
                            // The poster callback runs before the sheet is dismissed.
                            activity.bottomSheetLayout?.dismissSheet()
                        }

                        "qq" -> {
                            if (AndroidUtil.isAppInstalled(activity, "com.tencent.mobileqq")) {
                                QQServiceManager.getInstance().setAppContext(activity)
                                // Item shares to QQ and Qzone pass the section and item themselves
                                // rather than title and url strings.
                                QQServiceManager.getInstance().shareSectionOrItemToQQ(activity, section, item)
                            } else {
                                FLToast.showFailureToast(activity, "QQ未安装")
                            }
                        }
                        "qzone" -> {
                            if (AndroidUtil.isAppInstalled(activity, "com.tencent.mobileqq")) {
                                QQServiceManager.getInstance().setAppContext(activity)
                                QQServiceManager.getInstance().shareSectionOrItemToQzone(activity, section, item)
                            } else {
                                FLToast.showFailureToast(activity, "QQ未安装")
                            }
                        }
                        "wechat_session" -> {
                            if (wxAvailable) {
                                // flipboardUrl, which is the item id or empty, goes along with
                                // extra; a null extra is passed as an empty string.
                                SocialHelper.shareToWeChat(
                                    wxApi!!,
                                    activity,
                                    section,
                                    item,
                                    WeChatServiceManager.WECHAT_SCENESESSION,
                                    extra ?: "",
                                    flipboardUrl
                                )
                            } else {
                                FLToast.showFailureToast(activity, "微信未安装")
                            }
                        }

                        "wechat_timeline" -> {
                            if (wxAvailable) {
                                // Same call as the session branch, but with the timeline scene.
                                SocialHelper.shareToWeChat(
                                    wxApi!!,
                                    activity,
                                    section,
                                    item,
                                    WeChatServiceManager.WECHAT_SCENETIMELINE,
                                    extra ?: "",
                                    flipboardUrl
                                )
                            } else {
                                FLToast.showFailureToast(activity, "微信未安装")
                            }
                        }
                        "weibo" -> {
                            if (AndroidUtil.isAppInstalled(activity, "com.sina.weibo")) {
                                WeiboServiceManager.getInstance().setContext(activity)
                                WeiboServiceManager.getInstance().setupSdk(activity)
                                WeiboServiceManager.getInstance().shareItem(item, true)
                                // Only this method submits an extra item-level event for Weibo,
                                // with category section or item chosen by item.isSection;
                                // shareToOther has no such event.
                                UsageHelper.createItemEvent(
                                    if (item.isSection) UsageEvent.EventCategory.section else UsageEvent.EventCategory.item,
                                    UsageEvent.EventAction.share,
                                    section,
                                    item,
                                    "weibo"
                                ).submit()
                            } else {
                                FLToast.showFailureToast(activity, "微博未安装")
                            }
                        }
                        "share_link" -> {
                            // The copied link comes from item.getSharingURL with the computed
                            // flipboardUrl rather than a fixed url.
                            AndroidUtil.copyToClipboard(activity, item.getSharingURL(flipboardUrl))
                            showToast(activity, "复制成功")
                        }
                        "more" -> {
                            val dmBtnId = if (otherItem?.id.isNullOrBlank()) "" else otherItem?.id
                            // Here onShareDone is wired to the fallback sheet's intent pick,
                            // because it was not called above for more.
                            SocialHelper.showShareSheetWithTitle(
                                activity,
                                otherItem,
                                section,
                                extra,
                                statusId,
                                IntentPickerSheetView.OnIntentPickedListener {
                                    //分享完成
                                    onShareDone?.invoke()
                                },
                                dmBtnId
                            )
                        }
                    }
                },
                    {
                        // The three trailing lambdas are positional view callbacks: the first and
                        // third both dismiss the sheet and call onHashtagCreate, with null and
                        // with the hashtag the view supplies, while the middle one only dismisses.
                        activity.bottomSheetLayout?.dismissSheet()
                        onHashtagCreate?.invoke(null)
                    },
                    {
                        activity.bottomSheetLayout?.dismissSheet()
                    },
                    {
                        activity.bottomSheetLayout?.dismissSheet()
                        onHashtagCreate?.invoke(it)
                    },flagA,flagB)
                activity.bottomSheetLayout?.showWithSheetView(shareSheet)
            }
        }

        /**
         * Plain item share without hashtags or a poster. Like shareToHashTag, it stamps statusId
         * on both items and falls back to the titled sheet when item or section is null; statusId
         * defaults to an empty string and showUsage to false.
         */
        fun shareToOther(item: FeedItem? , otherItem: FeedItem?, activity: FlipboardActivity, section: Section? , extra: String?, statusId: String = "",showUsage:Boolean = false ) {
            // Declared outside the sheet callback and reassigned on every tap other than more, so
            // each branch reads the value set by the current tap.
            var flipboardUrl = ""
            //设置statusId
            item?.statusId = statusId
            otherItem?.statusId = statusId
            if (item == null  || section == null) {
                val dmBtnId = if (otherItem?.id.isNullOrBlank()) "" else otherItem?.id
                SocialHelper.showShareSheetWithTitle(activity, otherItem, section, extra, statusId, null, dmBtnId)
            }else {

                // 自定义的分享弹窗实现
                val shareSheet = ShareSheetHashTagView(activity, false, false,false,null,{ id: String? ->

                    val wxApi = FlavorModule.getWeChatServiceManager(activity)
                    // Guards the wxApi!! calls in both WeChat branches.
                    val wxAvailable = wxApi!=null && wxApi.isAvailable

                    //上报
                    val isJustForOpen = id != "more"
                    // Unlike shareToHashTag, there is no onShareDone, and only more skips the
                    // share record and the dismissal.
                    if(isJustForOpen) {
                        flipboardUrl = if(item.id.isNullOrBlank()) "" else item.id
                        SocialHelper.recordItemShare(item, section, id, extra, flipboardUrl)

                        activity.bottomSheetLayout?.dismissSheet()
                    }
                    // When showUsage is set, a post share event is submitted for every tap,
                    // including more and null ids, with extra sent as nav_from.
                    if (showUsage){ //处理post
                        val usageEvent = UsageEvent.create(UsageEvent.EventAction.share, UsageEvent.EventCategory.post)
                        usageEvent.set(UsageEvent.CommonEventData.status_id, statusId )
                        // target_id is null when the sheet reports no id.
                        usageEvent.set(UsageEvent.CommonEventData.target_id, id)
                        usageEvent.set(UsageEvent.CommonEventData.nav_from, extra)
                        usageEvent.set(UsageEvent.CommonEventData.type, "article")
                        usageEvent.submit()
                    }
                    when (id) {
                        "qq"->{
                            if (AndroidUtil.isAppInstalled(activity, "com.tencent.mobileqq")) {
                                QQServiceManager.getInstance().setAppContext(activity)
                                QQServiceManager.getInstance().shareSectionOrItemToQQ(activity, section, item)
                            } else {
                                FLToast.showFailureToast(activity, "QQ未安装")
                            }
                        }
                        "qzone"-> {
                            if (AndroidUtil.isAppInstalled(activity, "com.tencent.mobileqq")) {
                                QQServiceManager.getInstance().setAppContext(activity)
                                QQServiceManager.getInstance().shareSectionOrItemToQzone(activity, section, item)
                            } else {
                                FLToast.showFailureToast(activity, "QQ未安装")
                            }
                        }
                        "wechat_session" ->{
                            if (wxAvailable) {
                                SocialHelper.shareToWeChat(wxApi!!, activity, section, item, WeChatServiceManager.WECHAT_SCENESESSION, extra?:"", flipboardUrl )
                            } else {
                                FLToast.showFailureToast(activity, "微信未安装")
                            }
                        }
                        "wechat_timeline" ->{
                            if (wxAvailable) {
                                SocialHelper.shareToWeChat(wxApi!!, activity, section, item, WeChatServiceManager.WECHAT_SCENETIMELINE, extra?:"", flipboardUrl )
                            } else {
                                FLToast.showFailureToast(activity, "微信未安装")
                            }
                        }
                        "weibo" -> {
                            if (AndroidUtil.isAppInstalled(activity, "com.sina.weibo")) {
                                WeiboServiceManager.getInstance().setContext(activity)
                                WeiboServiceManager.getInstance().setupSdk(activity)
                                // Weibo shares the item here without the extra item event that
                                // shareToHashTag submits.
                                WeiboServiceManager.getInstance().shareItem(item, true)
                            } else {
                                FLToast.showFailureToast(activity, "微博未安装")
                            }

                        }
                        "share_link" -> {
                            // Same link building as shareToHashTag, using the flipboardUrl set by
                            // this tap.
                            AndroidUtil.copyToClipboard(activity, item.getSharingURL(flipboardUrl))
                            showToast(activity, "复制成功")
                        }
                        "more" -> {
                            val dmBtnId =  if ( otherItem?.id.isNullOrBlank()) "" else otherItem?.id
                            // No listener is passed, so the fallback sheet reports nothing back to
                            // the caller.
                            SocialHelper.showShareSheetWithTitle(activity, otherItem, section, extra, statusId, null, dmBtnId)
                        }
                    }
                },null, {activity.bottomSheetLayout?.dismissSheet()},null,false)
                activity.bottomSheetLayout?.showWithSheetView(shareSheet)
            }
        }

        /**
         * Text-only share sheet for a title, excerpt and url, with the same branches as
         * shareHashtag but no usage logging; navFrom is only forwarded to the WeChat text share.
         */
        fun shareToOtherCommon(activity: FlipboardActivity, navFrom: String, title: String, excerpt: String, extra: String?, shareUrl: String) {
            val shareView = ShareSheetHashTagView(activity, false, false, false, null, {
                val wxApi = FlavorModule.getWeChatServiceManager(activity)
                val wxAvailable = wxApi != null && wxApi.isAvailable

                // Dismisses before the branch runs, for every id.
                activity.bottomSheetLayout?.dismissSheet()
                when (it) {
                    "qq" -> {
                        if (AndroidUtil.isAppInstalled(activity, "com.tencent.mobileqq")) {
                            QQServiceManager.getInstance().setAppContext(activity)
                            QQServiceManager.getInstance().shareToQQ(activity, title, excerpt, extra, shareUrl)
                        } else {
                            FLToast.showFailureToast(activity, "QQ未安装")
                        }
                    }

                    "qzone" -> {
                        if (AndroidUtil.isAppInstalled(activity, "com.tencent.mobileqq")) {
                            QQServiceManager.getInstance().setAppContext(activity)
                            QQServiceManager.getInstance().shareToQzone(activity, title, excerpt, extra, shareUrl)
                        } else {
                            FLToast.showFailureToast(activity, "QQ未安装")
                        }
                    }
                    "wechat_session" -> {
                        if (wxAvailable) {
                            SocialHelper.shareTextToWeChat(
                                wxApi!!,
                                title,
                                excerpt,
                                extra,
                                shareUrl,
                                WeChatServiceManager.WECHAT_SCENESESSION,
                                navFrom ?: ""
                            )
                        } else {
                            FLToast.showFailureToast(activity, "微信未安装")
                        }
                    }

                    "wechat_timeline" -> {
                        if (wxAvailable) {
                            SocialHelper.shareTextToWeChat(
                                wxApi!!,
                                title,
                                excerpt,
                                extra,
                                shareUrl,
                                WeChatServiceManager.WECHAT_SCENETIMELINE,
                                navFrom ?: ""
                            )
                        } else {
                            FLToast.showFailureToast(activity, "微信未安装")
                        }
                    }
                    "weibo" -> {
                        if (AndroidUtil.isAppInstalled(activity, "com.sina.weibo")) {
                            WeiboServiceManager.getInstance().setContext(activity)
                            WeiboServiceManager.getInstance().setupSdk(activity)
                            WeiboServiceManager.getInstance().shareText(title, shareUrl, true)
                        } else {
                            FLToast.showFailureToast(activity, "微博未安装")
                        }

                    }
                    "share_link" ->{
                        // Copies the raw shareUrl, as in shareHashtag.
                        AndroidUtil.copyToClipboard(activity, shareUrl)
                        showToast(activity, "复制成功")
                    }
                }
            },null, {activity.bottomSheetLayout?.dismissSheet()},null,false)
            activity.bottomSheetLayout?.showWithSheetView(shareView)
        }

        /**
         * Weibo image shares go through shareTextAndImage and a system share intent pinned to the
         * Weibo package, not through WeiboServiceManager.
         */
        private fun shareImageToWeibo(activity: FlipboardActivity, bmp: Bitmap) {
            shareTextAndImage(activity, bmp
            ) { result ->
                val intent = AndroidUtil.createShareIntent(activity, "@SampleNewsApp ", result)
                // Pinning the package sends the intent straight to Weibo instead of showing a
                // chooser.
                intent.setPackage("com.sina.weibo")
                // If no Weibo activity can handle the intent, the exception is only printed and
                // the user sees no toast.
                try {
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            }
        }

    }
}
