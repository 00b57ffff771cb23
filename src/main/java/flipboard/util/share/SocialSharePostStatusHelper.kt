/*
 * Builds a bottom-sheet share panel for a link or a status post, then routes the user's chosen
 * target to the clipboard, WeChat, QQ, Qzone, Weibo, the generic share sheet or a poster callback.
 * The three entry points only normalise their inputs into SharePostStatusData and
 * ShowHashTagListData, and all of them funnel into shareToOtherCommon. That method builds closures
 * over the activity and the data, hands them to a ShareSheetHashTagView, and shows the view in the
 * activity's bottomSheetLayout. Nothing is shared until the user taps inside the view, and each
 * closure dismisses the sheet before it acts.
 */
package flipboard.util.share

import flipboard.FlavorModule
import flipboard.activities.FlipboardActivity
import flipboard.cn.R
import flipboard.gui.FLToast
import flipboard.gui.view.sharesheethashtagview.ShareSheetHashTagView
import flipboard.model.FeedItem
import flipboard.model.Hashtag
import flipboard.service.QQServiceManager
import flipboard.service.WeChatServiceManager
import flipboard.service.WeiboServiceManager
import flipboard.toolbox.AndroidUtil
import flipboard.util.UsageEventUtils
import flipboard.util.showToast

class SocialSharePostStatusHelper {
    /**
     * Carries everything a share target needs. Every field defaults to an empty string, so callers
     * set only what they have, and nullable inputs are mapped to "" before they reach here.
     * statusId and statusType are used only for the usage log, while shareSuccessCallback runs on
     * every target choice.
     */
    data class SharePostStatusData(
        val navFrom: String = "",
        val title: String = "",
        val excerpt: String = "",
        val imageUrl: String = "",
        val shareUrl: String = "",
        val statusId: String = "",
        val statusType: String = "",
        val shareSuccessCallback: (() -> Unit)? = null
    )

    /**
     * Controls the hashtag strip of the sheet. The defaults give no tip and an empty list, which
     * is what shareLink and sharePostStatus pass.
     */
    data class ShowHashTagListData(
        val isShowShareHashTag: Boolean = false,
        val shareHashTagList: ArrayList<Hashtag> = arrayListOf()
    )

    companion object {

        /**
         * Shares an arbitrary URL with no status id, so the logged post id and type are empty. No
         * success callback, hashtag handler or poster option is attached.
         */
        fun shareLink(
            activity: FlipboardActivity,
            navFrom: String,
            title: String,
            excerpt: String,
            url: String,
            imageURL: String
        ) {
            // An empty image URL is replaced by a fixed icon URL, so share targets always receive
            // an image address. Any non-empty value, even one made only of spaces, is passed
            // through unchanged.
            shareToOtherCommon(
                activity,
                SharePostStatusData(
                    navFrom = navFrom,
                    title = title,
                    excerpt = excerpt,
                    imageUrl =
                    if (imageURL == "") "http://assets.static.example/app_icon.png" else imageURL,
                    shareUrl = url
                ),
                ShowHashTagListData(),
                null
            )
        }

        /**
         * Shares a status by id and can offer a poster entry. Unlike shareStatusWithHashTags, it
         * passes no hashtags and no success callback.
         */
        fun sharePostStatus(
            activity: FlipboardActivity,
            navFrom: String,
            title: String,
            excerpt: String,
            imageUrl: String?,
            statusId: String?,
            statusType: String?,
            showPoster: Boolean,
            onPosterSelected: (() -> Unit)?
        ) {
            // Builds the public link by substituting the id into the template. For example,
            // statusId "123" gives a URL ending in /statuses/123, and a null id gives one ending
            // in /statuses/.
            val shareUrl = "https://www.share-site.example/statuses/SHARE_STATUS_ID_REPLACE".replace("SHARE_STATUS_ID_REPLACE", statusId ?: "")
            shareToOtherCommon(
                activity,
                SharePostStatusData(
                    navFrom = navFrom,
                    title = title,
                    excerpt = excerpt,
                    imageUrl = imageUrl ?: "",
                    shareUrl = shareUrl,
                    statusId = statusId ?: "",
                    statusType = statusType ?: ""
                ),
                ShowHashTagListData(),
                null,
                showPoster = showPoster,
                onPosterSelected = onPosterSelected
            )
        }
        /**
         * Returns right after the sheet is shown. Every share action runs later, inside the
         * closures, when the user taps the view.
         */
        fun shareToOtherCommon(
            activity: FlipboardActivity,
            sharePostStatusData: SharePostStatusData,
            showHashTagListData: ShowHashTagListData,
            item: FeedItem?,
            onHashtagSelected: ((shareHashTag: Hashtag?) -> Unit)? = null,
            showPoster: Boolean = false,
            onPosterSelected: (() -> Unit)? = null
        ) {
            val isShowShareHashTag = showHashTagListData.isShowShareHashTag
            // activity.bottomSheetLayout may be null, in which case closing is silently skipped.
            val onDismiss: () -> Unit = {
                activity.bottomSheetLayout?.dismissSheet()
            }

            // Runs for each target the view reports. The WeChat manager is looked up on every tap,
            // whatever the target. The success callback fires before logging and before the target
            // is tried, so it also runs when the target app is missing or the target string
            // matches no branch.
            val onShareTargetSelected: (selectedTarget: String?) -> Unit = { it ->
                val wechatServiceManager = FlavorModule.getWeChatServiceManager(activity)
                val isWeChatAvailable = wechatServiceManager?.isAvailable() == true
                sharePostStatusData.shareSuccessCallback?.invoke()

                //分享为海报不在该方法内进行相关log上报
                if (it != "target_poster"){
                    // Logs every non-poster choice as a link share; a null target is recorded as
                    // an empty target id.
                    UsageEventUtils.logPostShare(sharePostStatusData.statusId,
                        type = sharePostStatusData.statusType, title = sharePostStatusData.title, navFrom = sharePostStatusData.navFrom, targetId = it ?: "",
                        shareType = "link")
                }

                activity.bottomSheetLayout?.dismissSheet()
                // 处理分享逻辑
                when (it) {
                    "target_poster" -> {
                        // Poster handling is left wholly to the caller. When onPosterSelected is
                        // null, this choice only closes the sheet and fires the success callback.
                        onPosterSelected?.invoke()
                    }
                    "share_link" -> {
                        // Copies the built share URL only, not the title or excerpt.
                        AndroidUtil.copyToClipboard(activity, sharePostStatusData.shareUrl)
                        showToast(activity, "复制成功")
                    }
                    "wechat_timeline" -> {
                        // isWeChatAvailable is true only when the manager was non-null and
                        // reported itself available, and the !! below depends on that.
                        if (isWeChatAvailable)
                            SocialHelper.shareTextToWeChat(
                                wechatServiceManager!!,
                                sharePostStatusData.title,
                                sharePostStatusData.excerpt,
                                sharePostStatusData.imageUrl,
                                sharePostStatusData.shareUrl,
                                WeChatServiceManager.WECHAT_SCENETIMELINE,
                                sharePostStatusData.navFrom
                            )
                        else
                            FLToast.showFailureToast(
                                activity,
                                activity.getString(R.string.not_install_wechat)
                            )
                    }
                    "wechat_session" -> {
                        // Same as the timeline branch except for the session scene constant.
                        if (isWeChatAvailable)
                            SocialHelper.shareTextToWeChat(
                                wechatServiceManager!!,
                                sharePostStatusData.title,
                                sharePostStatusData.excerpt,
                                sharePostStatusData.imageUrl,
                                sharePostStatusData.shareUrl,
                                WeChatServiceManager.WECHAT_SCENESESSION,
                                sharePostStatusData.navFrom
                            )
                        else
                            FLToast.showFailureToast(
                                activity,
                                activity.getString(R.string.not_install_wechat)
                            )
                    }
                    "more" -> {
                        // Hands the same title, excerpt, image, URL and navFrom to the generic
                        // share sheet, so this path does not depend on any one app being
                        // installed.
                        SocialHelper.showShareSheetWithText(
                            activity,
                            sharePostStatusData.title,
                            sharePostStatusData.excerpt,
                            sharePostStatusData.imageUrl,
                            sharePostStatusData.shareUrl,
                            sharePostStatusData.navFrom,
                            null,
                            null,
                            null
                        )
                    }
                    "qq" -> {
                        // QQ and Qzone check for the same package; when it is missing, a failure
                        // toast is shown instead of sharing.
                        if (AndroidUtil.isPackageInstalled(
                                activity,
                                "com.tencent.mobileqq"
                            )
                        ) {
                            // The singleton's context is set to the current activity before each
                            // QQ share call.
                            QQServiceManager.getInstance().setAppContext(activity)
                            QQServiceManager.getInstance().shareToQQ(
                                activity,
                                sharePostStatusData.title,
                                sharePostStatusData.excerpt,
                                sharePostStatusData.imageUrl,
                                sharePostStatusData.shareUrl
                            )
                        } else {
                            FLToast.showFailureToast(
                                activity,
                                activity.getString(R.string.not_install_qq)
                            )
                        }
                    }
                    "qzone" -> {
                        if (AndroidUtil.isPackageInstalled(
                                activity,
                                "com.tencent.mobileqq"
                            )
                        ) {
                            // Same setup as the QQ branch, but the content goes to shareToQzone.
                            QQServiceManager.getInstance().setAppContext(activity)
                            QQServiceManager.getInstance().shareToQzone(
                                activity,
                                sharePostStatusData.title,
                                sharePostStatusData.excerpt,
                                sharePostStatusData.imageUrl,
                                sharePostStatusData.shareUrl
                            )
                        } else {
                            FLToast.showFailureToast(
                                activity,
                                activity.getString(R.string.not_install_qq)
                            )
                        }
                    }
                    "weibo" -> {
                        // Shares only the title and URL; the excerpt and image are not sent on
                        // this path.
                        if (AndroidUtil.isPackageInstalled(
                                activity,
                                "com.sina.weibo"
                            )
                        ) {
                            // Context and SDK setup are repeated on every share and must come
                            // before shareText, so the singleton works against the current
                            // activity.
                            WeiboServiceManager.getInstance().setContext(activity)
                            WeiboServiceManager.getInstance().setupSdk(activity)
                            WeiboServiceManager.getInstance().shareText(
                                sharePostStatusData.title,
                                sharePostStatusData.shareUrl,
                                true
                            )
                        } else {
                            FLToast.showFailureToast(
                                activity,
                                activity.getString(R.string.not_install_weibo)
                            )
                        }
                    }
                }
            }
            // Tied to the view's share-more action, which differs from the "more" target above. It
            // shows no system sheet and reports a null hashtag to onHashtagSelected.
            val onMoreSelected: () -> Unit = {
                activity.bottomSheetLayout?.dismissSheet()
                onHashtagSelected?.invoke(null)
            }
            // Closes the sheet first, then passes the tapped hashtag to the caller. With no
            // onHashtagSelected, the tap only closes the sheet.
            val onHashtagClicked: (Hashtag) -> Unit = { hashtag: Hashtag ->
                activity.bottomSheetLayout?.dismissSheet()
                onHashtagSelected?.invoke(hashtag)
            }

            // WeChat and Weibo entries are always enabled here. The hashtag list and tip flag come
            // from showHashTagListData, and the poster entry comes from showPoster.
            val view = ShareSheetHashTagView(
                activity,
                wechatAndWeibo = true,
                hashtags = showHashTagListData.shareHashTagList,
                onSocialShare = onShareTargetSelected,
                onShareMore = onMoreSelected,
                onCancel = onDismiss,
                onHashtagClick = onHashtagClicked,
                showHashtagTip = isShowShareHashTag,
                showPoster = showPoster
            )
            // If the activity has no bottomSheetLayout, the view is built but never shown, so none
            // of the closures above can fire.
            activity.bottomSheetLayout?.showWithSheetView(
                view
            )
        }

        /**
         * The only entry point that forwards a hashtag list, the caller's FeedItem, a success
         * callback and a hashtag handler together.
         */
        fun shareStatusWithHashTags(
            activity: FlipboardActivity,
            navFrom: String,
            title: String,
            excerpt: String,
            imageUrl: String?,
            statusId: String?,
            statusType: String?,
            shareHashTagList: ArrayList<Hashtag>,
            item: FeedItem?,
            isShowShareHashTag: Boolean,
            showPoster: Boolean,
            shareSuccessCallback: (() -> Unit)?,
            onHashtagSelected: ((shareHashTag: Hashtag?) -> Unit)?,
            onPosterSelected: (() -> Unit)?
        ) {
            // Same template substitution as in sharePostStatus, so both status paths produce
            // identical links for the same id.
            val shareUrl = "https://www.share-site.example/statuses/SHARE_STATUS_ID_REPLACE".replace("SHARE_STATUS_ID_REPLACE", statusId ?: "")
            shareToOtherCommon(
                activity,
                SharePostStatusData(
                    navFrom = navFrom,
                    title = title,
                    excerpt = excerpt,
                    imageUrl = imageUrl ?: "",
                    shareUrl = shareUrl,
                    statusId = statusId ?: "",
                    statusType = statusType ?: "",
                    shareSuccessCallback = shareSuccessCallback
                ),
                ShowHashTagListData(isShowShareHashTag, shareHashTagList),
                item,
                onHashtagSelected,
                showPoster,
                onPosterSelected = onPosterSelected
            )
        }

    }
}
