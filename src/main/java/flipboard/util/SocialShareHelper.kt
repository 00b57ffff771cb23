/*
 * Presents a bottom share sheet and routes the tapped target to WeChat, Weibo, QQ or the generic
 * share flow. shareToOther handles ordinary feed items. When both article info and a commentary
 * are passed, it switches the two WeChat targets to a rendered commentary card. shareToWeChat
 * offers only that card path. Each card path submits a usage event, inflates a layout off-screen,
 * fills its text and starts two asynchronous image loads that each set one of two local flags.
 * Whichever load settles second passes the ready check and hands the view to the WeChat manager:
 * as a mini program for sessions, as an image for the timeline.
 */
package flipboard.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import flipboard.FlavorModule
import flipboard.activities.FlipboardActivity
import flipboard.app.FlipboardApplication
import flipboard.cn.R
import flipboard.gui.FLToast
import flipboard.gui.ShareSheetView
import flipboard.io.GlideApp
import flipboard.model.BigVDetailArticleInfo
import flipboard.model.CommentariesItem
import flipboard.model.FeedItem
import flipboard.service.FlapClient
import flipboard.service.QQServiceManager
import flipboard.service.Section
import flipboard.service.WeChatServiceManager
import flipboard.service.WeiboServiceManager
import flipboard.toolbox.AndroidUtil
import flipboard.toolbox.usage.UsageEvent
import okhttp3.ResponseBody
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SocialShareHelper {
    /**
     * Holds only stateless functions; every flag, view and callback lives inside a single call, so
     * concurrent shares do not share state.
     */
    companion object {
        /**
         * feedItem drives logging and the per-platform shares, while shareFeedItem is used only by
         * the generic "more" path and the early fallback below. Section and usage are forwarded to
         * logging and sharing unchanged.
         */
        fun shareToOther(feedItem: FeedItem?, shareFeedItem: FeedItem?, flipboardActivity: FlipboardActivity, section: Section?, usage: String?, bigVDetailArticleInfo: BigVDetailArticleInfo?, bigVCommentaries: CommentariesItem?) {
            // Without a feed item or a section the sheet is skipped entirely and the generic share
            // flow runs directly with shareFeedItem.
            if (feedItem == null || section == null) {
                SocialHelper.shareItem(flipboardActivity, shareFeedItem, section, usage, null)
                return
            }
            // The callback receives a target key string. The WeChat manager and its installed
            // state are looked up again on each tap rather than once when the sheet is built.
            val shareSheetView = ShareSheetView(flipboardActivity, onShareItemClick = { s ->
                val serviceManager = FlavorModule.getWeChatServiceManager(flipboardActivity)
                val isSocialAppInstalled = serviceManager != null && serviceManager.isAppInstalled()
                if (s != "more") {
                    // Every key except "more" is logged and closes the sheet. "more" leaves the
                    // sheet open and goes straight to the generic share flow without this log
                    // call.
                    SocialHelper.logItemShare(feedItem, section, s, usage)
                    flipboardActivity.bottomSheetLayout?.dismissSheet()
                }
                when (s) {
                    "wechat_timeline" -> {
                        // The commentary card is used only when both article info and commentary
                        // are non-null. If either is missing, the regular WeChat share of feedItem
                        // runs instead.
                        if (null != bigVDetailArticleInfo && null != bigVCommentaries) {
                            // The circle name is the first circle's name, or "" when the list is
                            // null or empty. For example, circles [A, B] yields A's name, and an
                            // empty list yields "".
                            shareToWeChatTimeLine(flipboardActivity, isSocialAppInstalled, serviceManager, bigVDetailArticleInfo.sourceUrl,
                                    bigVDetailArticleInfo.imageUrl, bigVDetailArticleInfo.title,
                                    bigVCommentaries.authorDisplayName, bigVCommentaries.desc, bigVCommentaries.text, if (null != bigVCommentaries.circles && bigVCommentaries.circles!!.isNotEmpty()) bigVCommentaries.circles!![0].name else "")
                        } else {
                            if (isSocialAppInstalled) {
                                // The !! holds here because isSocialAppInstalled is true only when
                                // serviceManager was non-null.
                                SocialHelper.shareToWeChat(serviceManager!!, flipboardActivity, section, feedItem, WeChatServiceManager.WECHAT_SCENETIMELINE, usage ?: "")
                            } else {
                                FLToast.showMessage(flipboardActivity, "微信未安装")
                            }
                        }
                    }
                    "wechat_session" -> {
                        if (null != bigVDetailArticleInfo && null != bigVCommentaries) {
                            // The session card takes the commentary author's image URL in place of
                            // a circle name. When authorImage is null, a null URL is passed and
                            // the icon falls back to the default avatar if its load fails.
                            shareToWeChatSession(flipboardActivity, isSocialAppInstalled, serviceManager, bigVDetailArticleInfo.sourceUrl, bigVDetailArticleInfo.imageUrl, bigVDetailArticleInfo.title,
                                    bigVCommentaries.authorDisplayName, bigVCommentaries.desc, bigVCommentaries.text, bigVCommentaries.authorImage?.image)
                        } else {
                            if (isSocialAppInstalled) {
                                SocialHelper.shareToWeChat(serviceManager!!, flipboardActivity, section, feedItem, WeChatServiceManager.WECHAT_SCENESESSION, usage ?: "")
                            } else {
                                FLToast.showMessage(flipboardActivity, "微信未安装")
                            }
                        }
                    }
                    "weibo" -> {
                        // Weibo availability is judged by its package name. The Weibo manager is
                        // initialized and bound to this activity on every tap before the share
                        // call.
                        if (AndroidUtil.isPackageInstalled(flipboardActivity, "com.sina.weibo")) {
                            WeiboServiceManager.getInstance().initialize(flipboardActivity)
                            WeiboServiceManager.getInstance().setActivity(flipboardActivity)
                            WeiboServiceManager.getInstance().share(feedItem, true)
                        } else {
                            FLToast.showMessage(flipboardActivity, "微博未安装")
                        }
                    }
                    "mobileqq" -> {
                        // QQ and QZone both check the same QQ package, so QZone sharing is offered
                        // only when QQ itself is installed.
                        if (AndroidUtil.isPackageInstalled(flipboardActivity, "com.tencent.mobileqq")) {
                            QQServiceManager.getInstance().initialize(flipboardActivity)
                            QQServiceManager.getInstance().shareSectionOrItemToQQ(flipboardActivity, section, feedItem)
                        } else {
                            FLToast.showMessage(flipboardActivity, "QQ未安装")
                        }
                    }
                    "mobileqzone" -> {
                        if (AndroidUtil.isPackageInstalled(flipboardActivity, "com.tencent.mobileqq")) {
                            QQServiceManager.getInstance().initialize(flipboardActivity)
                            QQServiceManager.getInstance().shareToQZone(flipboardActivity, section, feedItem)
                        } else {
                            FLToast.showMessage(flipboardActivity, "QQ未安装")
                        }
                    }
                    "more" -> SocialHelper.shareItem(flipboardActivity, shareFeedItem, section, usage, null)
                }
            })
            // If the activity has no bottom sheet layout, the safe call skips this and no sheet
            // appears.
            flipboardActivity.bottomSheetLayout?.showWithSheetView(shareSheetView)
        }

        /**
         * Unlike shareToOther, this path does no logItemShare call, and only the two WeChat keys
         * act. Any other key merely closes the sheet, and "more" does nothing.
         */
        fun shareToWeChat(flipboardActivity: FlipboardActivity, bigVDetailArticleInfo: BigVDetailArticleInfo, bigVCommentaries: CommentariesItem) {
            val shareSheetView = ShareSheetView(flipboardActivity, true, onShareItemClick = { s ->
                val serviceManager = FlavorModule.getWeChatServiceManager(flipboardActivity)
                val isSocialAppInstalled = serviceManager != null && serviceManager.isAppInstalled()
                if (s != "more") {
                    flipboardActivity.bottomSheetLayout?.dismissSheet()
                }
                when (s) {
                    "wechat_timeline" -> {
                        shareToWeChatTimeLine(flipboardActivity, isSocialAppInstalled, serviceManager, bigVDetailArticleInfo.sourceUrl,
                                bigVDetailArticleInfo.imageUrl, bigVDetailArticleInfo.title,
                                bigVCommentaries.authorDisplayName, bigVCommentaries.desc, bigVCommentaries.text, if (null != bigVCommentaries.circles && bigVCommentaries.circles!!.isNotEmpty()) bigVCommentaries.circles!![0].name else "")
                    }
                    "wechat_session" -> {
                        shareToWeChatSession(flipboardActivity, isSocialAppInstalled, serviceManager, bigVDetailArticleInfo.sourceUrl, bigVDetailArticleInfo.imageUrl, bigVDetailArticleInfo.title,
                                bigVCommentaries.authorDisplayName, bigVCommentaries.desc, bigVCommentaries.text, bigVCommentaries.authorImage?.image)
                    }
                }
            })
            flipboardActivity.bottomSheetLayout?.showWithSheetView(shareSheetView)
        }

        /**
         * Builds the mini program card for a WeChat chat. The usage event is submitted before the
         * install check, so taps are counted even when WeChat is missing.
         */
        private fun shareToWeChatSession(flipboardActivity: FlipboardActivity, isSocialAppInstalled: Boolean, serviceManager: WeChatServiceManager?, url: String?, topImageUrl: String?, title: String?, authorName: String?, authorDesc: String?, authorComment: String?, authorIconUrl: String?) {
            val event = UsageEvent.create(UsageEvent.EventAction.share, UsageEvent.EventCategory.vcomment)
            event.set(UsageEvent.CommonEventData.url, url)
            event.set(UsageEvent.CommonEventData.target_id, "wechat_session")
            event.submit()
            if (isSocialAppInstalled) {
                // Inflated with the application context and no parent, so the view is never
                // attached to a window. It exists only to be handed to the WeChat manager once
                // filled.
                val view = View.inflate(FlipboardApplication.instance, R.layout.layout_share_mini_program_commentary_item, null)
                val topImageView = view.findViewById<ImageView>(R.id.iv_top_image)
                val authorIconImageView = view.findViewById<ImageView>(R.id.iv_head)
                val authorNameTextView = view.findViewById<TextView>(R.id.tv_name)
                val authorDescTextView = view.findViewById<TextView>(R.id.tv_description)
                val commentTextView = view.findViewById<TextView>(R.id.tv_comment)
                authorNameTextView.text = authorName
                authorDescTextView.text = authorDesc
                commentTextView.text = authorComment

                // These locals are captured by both Glide targets. Kotlin wraps captured vars so
                // both callbacks see each other's writes. Each load sets a different flag, so the
                // share fires only after both have reported, in either order.
                var isTopImageResourceReady = false
                var isAuthorIconResourceReady = false
                // The author icon is circle-cropped. A failed load still counts as settled after
                // showing the default avatar, so a missing icon never blocks the share.
                GlideApp.with(view.context)
                        .asBitmap()
                        .load(authorIconUrl)
                        .circleCrop()
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                authorIconImageView.setImageBitmap(resource)
                                isTopImageResourceReady = true
                                sendWhenReadyWithText(isTopImageResourceReady, isAuthorIconResourceReady, serviceManager, view, title, url)
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                authorIconImageView.setImageResource(R.drawable.avatar_default)
                                isTopImageResourceReady = true
                                sendWhenReadyWithText(isTopImageResourceReady, isAuthorIconResourceReady, serviceManager, view, title, url)
                            }
                        })

                // The top image falls back to the default logo on failure and likewise counts as
                // settled either way.
                GlideApp.with(view.context)
                        .asBitmap()
                        .load(topImageUrl)
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                topImageView.setImageBitmap(resource)
                                isAuthorIconResourceReady = true
                                sendWhenReadyWithText(isTopImageResourceReady, isAuthorIconResourceReady, serviceManager, view, title, url)
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                topImageView.setImageResource(R.drawable.logo_icon_default)
                                isAuthorIconResourceReady = true
                                sendWhenReadyWithText(isTopImageResourceReady, isAuthorIconResourceReady, serviceManager, view, title, url)
                            }
                        })

            } else {
                FLToast.showMessage(flipboardActivity, "微信未安装")
            }
        }

        /**
         * Builds the timeline card, which includes a mini program code image fetched from the
         * server. Like the session path, it records the usage event before checking that WeChat is
         * installed.
         */
        private fun shareToWeChatTimeLine(flipboardActivity: FlipboardActivity, isSocialAppInstalled: Boolean, serviceManager: WeChatServiceManager?, url: String?, topImageUrl: String?, title: String?, authorName: String?, authorDesc: String?, authorComment: String?, circleName: String?) {
            val event = UsageEvent.create(UsageEvent.EventAction.share, UsageEvent.EventCategory.vcomment)
            event.set(UsageEvent.CommonEventData.url, url)
            event.set(UsageEvent.CommonEventData.target_id, "wechat_timeline")
            event.submit()
            if (isSocialAppInstalled) {
                // Uses the timeline layout, which adds title, circle name and the code block on
                // top of the session card's fields.
                val view = View.inflate(FlipboardApplication.instance, R.layout.layout_share_friend_circle_commentary, null)
                val topImageView = view.findViewById<ImageView>(R.id.iv_top_image)
                val titleTextView = view.findViewById<TextView>(R.id.tv_title)
                val circleNameTextView = view.findViewById<TextView>(R.id.tv_circle_name)
                val authorNameTextView = view.findViewById<TextView>(R.id.tv_name)
                val authorDescTextView = view.findViewById<TextView>(R.id.tv_description)
                val commentTextView = view.findViewById<TextView>(R.id.tv_comment)
                val miCodeImageView = view.findViewById<ImageView>(R.id.iv_mini_program_code)
                val rlMimiCode = view.findViewById<RelativeLayout>(R.id.rl_mimi_code)
                titleTextView.text = title
                circleNameTextView.text = circleName
                authorNameTextView.text = authorName
                authorDescTextView.text = authorDesc
                commentTextView.text = authorComment

                // One flag tracks the Glide top image and the other tracks the code request. Both
                // are captured locals, updated from the main thread, as the observeOn below
                // ensures for the Rx callbacks.
                var isTopImageResourceReady = false
                var isMiCodeResourceReady = false
                // A failed top image load shows the default logo and still marks the image
                // settled, so only the code request can hold the share back.
                GlideApp.with(view.context)
                        .asBitmap()
                        .load(topImageUrl)
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                topImageView.setImageBitmap(resource)
                                isTopImageResourceReady = true
                                sendWhenReady(isTopImageResourceReady, isMiCodeResourceReady, view, serviceManager)
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                topImageView.setImageResource(R.drawable.logo_icon_default)
                                isTopImageResourceReady = true
                                sendWhenReady(isTopImageResourceReady, isMiCodeResourceReady, view, serviceManager)
                            }
                        })

                // Asks for a code image for this article's URL, sending "" when the URL is null.
                FlapClient.getClient().getMiniCodeImage("https://influencer-service.example/api/app/article/actions/get-wxcode", url
                        ?: "")
                        .subscribeOn(Schedulers.io())
                        .map { responseBody ->
                            decodeBitmap(responseBody)
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // A decoded bitmap fills the code image. A null decode removes the
                            // code block from the layout with GONE.
                            if (null != it) {
                                miCodeImageView.setImageBitmap(it)
                            } else {
                                rlMimiCode.visibility = View.GONE
                            }
                        }, {
                            rlMimiCode.visibility = View.GONE
                            isMiCodeResourceReady = true
                            sendWhenReady(isTopImageResourceReady, isMiCodeResourceReady, view, serviceManager)
                        }, {
                            // The mini program code counts as settled when the stream completes
                            // or ends with an error, not in the success handler. A decode that
                            // yields null hides the code block and then completes, so the share
                            // still goes out without it. If the stream ends with an error, the
                            // error handler hides the code block and marks it settled, so the
                            // share still goes out.
                            isMiCodeResourceReady = true
                            sendWhenReady(isTopImageResourceReady, isMiCodeResourceReady, view, serviceManager)
                        })

            } else {
                FLToast.showMessage(flipboardActivity, "微信未安装")
            }
        }

        // Shares the rendered view only once both images have finished loading.
        private fun sendWhenReady(isTopImageResourceReady: Boolean, isMiCodeResourceReady: Boolean, view: View, serviceManager: WeChatServiceManager?) {
            // Both flags must be true. The first callback to arrive sees the other flag still
            // false and returns without sharing.
            if (isTopImageResourceReady && isMiCodeResourceReady) {
                // With a null manager nothing is sent, and no message is shown at this point.
                serviceManager?.shareImage(view)
            }
        }

        /**
         * Same two-flag gate as sendWhenReady, but it sends the view as a mini program together
         * with the title and URL instead of as a plain image.
         */
        private fun sendWhenReadyWithText(isTopImageResourceReady: Boolean, isAuthorIconResourceReady: Boolean, serviceManager: WeChatServiceManager?, view: View, title: String?, url: String?) {
            if (isTopImageResourceReady && isAuthorIconResourceReady) {
                serviceManager?.shareMiniProgram(view, title, url)
            }
        }

        /**
         * BitmapFactory.decodeStream returns null when the bytes are not a decodable image. The
         * subscriber above turns that null into a hidden code block rather than an error.
         */
        private fun decodeBitmap(responseBody: ResponseBody): Bitmap? {
            val inputStream = responseBody.byteStream()
            return BitmapFactory.decodeStream(inputStream)
        }
    }
}
