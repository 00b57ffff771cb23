/*
 * Fills pre-inflated share-card layouts for articles, post fragments, videos, votes, picture posts
 * and publications, and hands a rendered view to the WeChat share manager. Each fill method looks
 * up its views by id under the given root, switches visibility and margins on which data fields
 * are present, and starts Glide image loads that finish asynchronously. When
 * isGeneratePreviewBitmap is true it also requests a QR code from FlapClient and loads the
 * returned image into the QR slot when the request emits. As a result, the card may still be
 * missing images when the method returns. No state is kept between calls; everything lives in the
 * views passed in.
 */
package flipboard.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import flipboard.FlavorModule
import flipboard.activities.FlipboardActivity
import flipboard.activities.JsWebViewActivity
import flipboard.activities.ShareArticleData
import flipboard.activities.ShareArticlePostData
import flipboard.activities.SharePictureData
import flipboard.activities.ShareVideoPostData
import flipboard.activities.ShareVotePostData
import flipboard.cn.R
import flipboard.gui.FLToast
import flipboard.gui.view.avaterautoscrollview.AvatarAutoScrollView
import flipboard.gui.vote.VoteView
import flipboard.gui.vote.VoteViewV2
import flipboard.io.GlideApp
import flipboard.model.Image
import flipboard.model.ShareInfo
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.toolbox.AndroidUtil

/**
 * Stateless holder whose companion functions are called directly on the class; each one writes
 * only into the rootView it is given.
 */
class ShareCardUtils {
    companion object {
        /**
         * 分享文章卡片
         */
        fun sharePageArticleCardUISet(context: Context, rootView: View, shareInfo: ShareArticleData, isGeneratePreviewBitmap: Boolean) {
            // Every id here must exist in the layout under rootView: findViewById returns null for
            // a missing id, and the first use of that view would then throw.
            val fztShareArticleBg = rootView.findViewById<FrameLayout>(R.id.fyt_share_article_bg)
            val flPicBg = rootView.findViewById<FrameLayout>(R.id.fyt_pic_bg)
            val ivBackGround = rootView.findViewById<ImageView>(R.id.iv_share_article_bg)
            val ivAuthorHead = rootView.findViewById<ImageView>(R.id.iv_author_head)
            val tvTitle = rootView.findViewById<TextView>(R.id.tv_title)
            val tvNoPicTitle = rootView.findViewById<TextView>(R.id.tv_no_pic_title)
            val tvAuthorName = rootView.findViewById<TextView>(R.id.tv_author_name)
            val viewAuthorLine = rootView.findViewById<View>(R.id.view_author_line)
            val ivEmptyLeft = rootView.findViewById<ImageView>(R.id.iv_share_article_empty_left)
            val ivEmptyRight = rootView.findViewById<ImageView>(R.id.iv_share_article_empty_right)
            val shadowView = rootView.findViewById<View>(R.id.view_shadow)
            val flBg = rootView.findViewById<LinearLayout>(R.id.lyt_rl_with_share_qr)
            val ivCode = rootView.findViewById<ImageView>(R.id.iv_share_qr)

            // The avatar is loaded only for a non-blank URL; otherwise ivAuthorHead keeps whatever
            // the layout gave it.
            if (!shareInfo.authorImageUrl.isNullOrBlank()) {
                GlideApp.with(context).load(shareInfo.authorImageUrl).transform(GlideCircleTransform(1, 0)).into(ivAuthorHead)
            }
            // With a cover image, the title sits in tvTitle over the picture and the empty-state
            // decorations are hidden. Without one, the card switches to flat colours, two
            // decorative images and the separate tvNoPicTitle.
            if (!shareInfo.imageUrl.isNullOrBlank()) {
                GlideApp.with(context).asBitmap().load(shareInfo.imageUrl)
                        .placeholder(R.color.lightgray_background).into(ivBackGround)
                hideView(ivEmptyLeft)
                hideView(ivEmptyRight)
                hideView(tvNoPicTitle)
                showView(tvTitle)
                tvTitle.text = shareInfo.title
            } else {
                // These two background colours replace the backdrop that the missing image would
                // have supplied, and the shadow meant for the image is hidden with it.
                fztShareArticleBg.setBackgroundColor(context.resources.getColor(R.color.color_F6F6F6))
                flPicBg.setBackgroundColor(context.resources.getColor(R.color.white))
                hideView(shadowView)
                showView(ivEmptyLeft)
                showView(ivEmptyRight)
                hideView(ivBackGround)
                // tvTitle goes through makeInvisible here, while the decorations use hideView, so
                // the two helpers are not interchangeable for this layout.
                makeInvisible(tvTitle)
                showView(tvNoPicTitle)
                tvNoPicTitle.text = shareInfo.title
            }

            // A blank author name hides both the name and its divider line, so no orphan separator
            // is left on the card.
            if (!shareInfo.authorName.isNullOrBlank()) {
                tvAuthorName.text = "${shareInfo.authorName}"
            } else {
                makeInvisible(tvAuthorName)
                makeInvisible(viewAuthorLine)
            }

            // The QR strip is shown before the request returns; if the request fails or yields a
            // blank imageUrl, the strip stays visible with an empty ivCode and the error is only
            // printed.
            if (isGeneratePreviewBitmap) {
                showView(flBg)
                FlapClient.getQrCodeByUrl(shareInfo.shareUrl)
                        .subscribe({
                            if (!it.imageUrl.isNullOrBlank()) {
                                Load.with(context).load(it.imageUrl).into(ivCode)
                            }
                        }, {
                            it.printStackTrace()
                        })
            } else {
                // Without a preview bitmap, the QR strip goes through makeInvisible instead of
                // being loaded.
                makeInvisible(flBg)
            }
        }

        /**
         * 分享碎片卡片
         */
        fun sharePageArticlePostCardUISet(context: Context, rootView: View, shareInfo: ShareArticlePostData, isGeneratePreviewBitmap: Boolean) {
            // Post-fragment card: same image and QR flow as the article card, plus display text,
            // publisher and an optional post title.
            val ivBackGround = rootView.findViewById<ImageView>(R.id.iv_share_article_bg)
            val tvTitle = rootView.findViewById<TextView>(R.id.tv_title)
            val tvAuthorName = rootView.findViewById<TextView>(R.id.tv_author_name)
            val tvDisplayText = rootView.findViewById<TextView>(R.id.tv_display_text)
            val tvPublisherName = rootView.findViewById<TextView>(R.id.tv_publisher_name)
            val tvPostTitle = rootView.findViewById<TextView>(R.id.tv_post_title)
            val ivEmptyLeft = rootView.findViewById<ImageView>(R.id.iv_share_article_empty_left)
            val ivEmptyRight = rootView.findViewById<ImageView>(R.id.iv_share_article_empty_right)
            val flBg = rootView.findViewById<LinearLayout>(R.id.lyt_rl_with_share_qr)
            val ivCode = rootView.findViewById<ImageView>(R.id.iv_share_qr)

            // Unlike the article card, the title text is set below on both branches; only the
            // layout around it changes.
            if (!shareInfo.imageUrl.isNullOrBlank()) {
                GlideApp.with(context).asBitmap().load(shareInfo.imageUrl).placeholder(R.color.lightgray_background).into(ivBackGround)
                hideView(ivEmptyLeft)
                hideView(ivEmptyRight)
            } else {
                showView(ivEmptyLeft)
                showView(ivEmptyRight)
                hideView(ivBackGround)
                // With no image, the title gets 64dp margins on the left, right and top, and the
                // publisher name gets 64dp left and 50dp right, so the text is inset from the
                // decorative images that replace the picture.
                setLeftMargin(tvTitle, dpToPx(context, 64f))
                setRightMargin(tvTitle, dpToPx(context, 64f))
                setTopMargin(tvTitle, dpToPx(context, 64f))
                setLeftMargin(tvPublisherName, dpToPx(context, 64f))
                setRightMargin(tvPublisherName, dpToPx(context, 50f))
            }

            tvTitle.text = shareInfo.title
            // The author name is always prefixed with "@", for example "alice" becomes "@alice".
            tvAuthorName.text = "@${shareInfo.authorName}"
            tvDisplayText.text = shareInfo.displayText
            tvPublisherName.text = shareInfo.publisherName
            // Without a post title, its view is removed and tvDisplayText gets a -13dp bottom
            // margin, which pulls the following content up into the freed space.
            if (!shareInfo.postTitle.isNullOrBlank()) {
                tvPostTitle.text = shareInfo.postTitle
            } else {
                tvPostTitle.visibility = View.GONE
                setBottomMargin(tvDisplayText, dpToPx(context, -13f))
            }

            if (isGeneratePreviewBitmap) {
                showView(flBg)
                // The QR target is the fixed status page base followed by statusId, not a URL
                // carried in shareInfo.
                FlapClient.getQrCodeByUrl("https://www.cardshare.example/statuses/" + shareInfo.statusId)
                        .subscribe({
                            if (!it.imageUrl.isNullOrBlank()) {
                                Load.with(context).load(it.imageUrl).into(ivCode)
                            }
                        }, {
                            it.printStackTrace()
                        })
            } else {
                hideView(flBg)
            }

        }

        /**
         *  分享视频卡片
         */
        fun sharePageVideoPostCardUISet(context: Context, rootView: View, shareInfo: ShareVideoPostData, isGeneratePreviewBitmap: Boolean) {
            // Video card: cover image, tag, texts and a formatted duration, plus the shared QR
            // flow.
            val ivBackGround = rootView.findViewById<ImageView>(R.id.iv_share_video_bg)
            val tvTitle = rootView.findViewById<TextView>(R.id.tv_title)
            val tvAuthorName = rootView.findViewById<TextView>(R.id.tv_author_name)
            val tvDisplayText = rootView.findViewById<TextView>(R.id.tv_display_text)
            val viewPlaceholder = rootView.findViewById<View>(R.id.view_placeholder)
            val tvTag = rootView.findViewById<TextView>(R.id.tv_tag)
            val tvVideoTime = rootView.findViewById<TextView>(R.id.tv_video_time)
            val flBg = rootView.findViewById<LinearLayout>(R.id.lyt_rl_with_share_qr)
            val ivCode = rootView.findViewById<ImageView>(R.id.iv_share_qr)

            // A missing cover hides the background view entirely; no placeholder colour is shown
            // in that case.
            if (!shareInfo.imageUrl.isNullOrBlank()) {
                GlideApp.with(context).asBitmap().load(shareInfo.imageUrl).placeholder(R.color.lightgray_background).into(ivBackGround)
            } else {
                hideView(ivBackGround)
            }

            // Only a non-blank tag gets a "#" prefix, for example "travel" becomes "#travel". A
            // null or blank tag is set unchanged.
            tvTag.text = if (!shareInfo.tag.isNullOrBlank()) "#${shareInfo.tag}" else shareInfo.tag
            tvTitle.text = shareInfo.title
            tvAuthorName.text = "@${shareInfo.authorName}"
            tvDisplayText.text = shareInfo.displayText
            // Duration may arrive as "12.5". The fractional part is cut off so toInt() gets "12".
            // A null or unparsable duration leaves the time text blank.
            var videoDuration = shareInfo.videoTime ?: ""
            // The check is > 0 rather than >= 0, so a value such as ".5" is not cut: it stays
            // ".5", toIntOrNull returns null and the time text ends up blank.
            if (videoDuration.indexOf('.') > 0) {
                videoDuration = videoDuration.substring(0, videoDuration.indexOf('.'))
            }
            // Only a value that parses as an Int reaches TimeUtil.formatDuration; "12.5" arrives
            // here as "12".
            tvVideoTime.text = videoDuration.toIntOrNull()?.let { TimeUtil.formatDuration(it) } ?: ""

            // The placeholder view is toggled together with the QR strip, so the space it takes
            // appears only on the generated bitmap.
            if (isGeneratePreviewBitmap) {
                showView(flBg)
                showView(viewPlaceholder)
                FlapClient.getQrCodeByUrl("https://www.cardshare.example/statuses/" + shareInfo.statusId)
                        .subscribe({
                            if (!it.imageUrl.isNullOrBlank()) {
                                Load.with(context).load(it.imageUrl).into(ivCode)
                            }
                        }, {
                            it.printStackTrace()
                        })
            } else {
                hideView(flBg)
                hideView(viewPlaceholder)
            }
        }

        /**
         * 投票卡片
         */
        fun sharePageVotePostCardUISet(context: Context, rootView: View, shareInfo: ShareVotePostData, isGeneratePreviewBitmap: Boolean) {
            // Vote card: the QR strip here uses the id rl_with_share_qr, unlike the
            // lyt_rl_with_share_qr used by the article, post and video cards.
            val ivBackGround = rootView.findViewById<ImageView>(R.id.iv_share_vote_bg)
            val tvTitle = rootView.findViewById<TextView>(R.id.tv_title)
            val flBg = rootView.findViewById<LinearLayout>(R.id.rl_with_share_qr)
            val ivCode = rootView.findViewById<ImageView>(R.id.iv_share_qr)
            val tvIssueNumber = rootView.findViewById<TextView>(R.id.tv_issue_number)
            val lytVotePk = rootView.findViewById<LinearLayout>(R.id.lyt_vote_pk)
            val tvLeftResult = rootView.findViewById<TextView>(R.id.tv_vote_left_result)
            val tvRightResult = rootView.findViewById<TextView>(R.id.tv_vote_right_result)
            val ivVsLine = rootView.findViewById<ImageView>(R.id.iv_vs_line)
            val votePk = rootView.findViewById<VoteViewV2>(R.id.vote_view)
            val lytMultipleOption = rootView.findViewById<LinearLayout>(R.id.lyt_multiple_option)
            val tvOption1Name = rootView.findViewById<TextView>(R.id.tv_option1_name)
            val tvOption2Name = rootView.findViewById<TextView>(R.id.tv_option2_name)
            val tvOption3Name = rootView.findViewById<TextView>(R.id.tv_option3_name)
            val lytVoteComment = rootView.findViewById<LinearLayout>(R.id.lyt_share_vote_comment)
            val tvCommentAuthor = rootView.findViewById<TextView>(R.id.tv_comment_author)
            val tvShareComment = rootView.findViewById<TextView>(R.id.tv_share_comment)

            // Becomes true when any option is marked selected; further down it decides whether the
            // two-option card shows a result bar or the plain VS line.
            var isVoted = false
            // Typed as Any so that Glide receives either the preview image model or, when that is
            // null, the drawable resource id of the default vote background.
            val backgroundImage: Any = shareInfo.preview.backgroundImageDetails.image ?: R.drawable.vote_post_share_default_bg
            GlideApp.with(context).asBitmap().load(backgroundImage).placeholder(R.color.lightgray_background).into(ivBackGround)
            tvTitle.text = shareInfo.title
            // The issue number is shown as "NO." followed by the raw value, for example "NO.12".
            tvIssueNumber.text = "NO.${shareInfo.preview.issueNumber}"

            // A null options list skips the loop, leaving isVoted false; null entries count as not
            // selected.
            shareInfo.preview.options?.forEachIndexed { index, question ->
                if (question?.selected == true) {
                    isVoted = true
                }
            }
            // Same QR flow as the other cards, keyed by statusId.
            if (isGeneratePreviewBitmap) {
                showView(flBg)
                FlapClient.getQrCodeByUrl("https://www.cardshare.example/statuses/" + shareInfo.statusId)
                        .subscribe({
                            if (!it.imageUrl.isNullOrBlank()) {
                                Load.with(context).load(it.imageUrl).into(ivCode)
                            }
                        }, {
                            it.printStackTrace()
                        })
            } else {
                hideView(flBg)
            }
            // A share comment takes precedence: the option layouts are then neither filled nor
            // shown and keep their layout defaults.
            if (!shareInfo.comment.isNullOrBlank()) {
                showView(lytVoteComment)
                tvCommentAuthor.text = "@${shareInfo.commentAuthor}"
                tvShareComment.text = shareInfo.comment
            } else {
                // Exactly two options use the head-to-head layout; any other non-empty count uses
                // the multi-option list.
                if (isNotNullOrEmpty(shareInfo.preview.options)) {
                    if (shareInfo.preview.options?.size == 2) {
                        showView(lytVotePk)
                        var leftText = shareInfo.preview.options?.get(0)?.title ?: ""
                        var rightText = shareInfo.preview.options?.get(1)?.title ?: ""
                        var isAgree = false
                        // Three Chinese yes/no pairs ("是/否", "是/不是", "会/不会") are shown as
                        // "YES"/"NO" and flagged with isAgree so that they get the largest text
                        // size.
                        if ((leftText == "是" && rightText == "否") || (leftText == "是" && rightText == "不是") || (leftText == "会" && rightText == "不会")) {
                            leftText = "YES"
                            rightText = "NO"
                            isAgree = true
                        }
                        tvLeftResult.text = leftText
                        tvRightResult.text = rightText

                        // Both sides are sized from the left text alone: a YES/NO pair (mapped
                        // above or given literally as "Yes"/"No") gets 46sp; otherwise 1–2 chars
                        // gets 36sp, 3 chars 30sp, and longer text gets 26sp and start gravity.
                        // For example "支持"/"反对" gets 36sp. An empty left title matches no branch
                        // and keeps the layout size.
                        if (isAgree || (leftText == "Yes" && rightText == "No")) {
                            tvLeftResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 46f)
                            tvRightResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 46f)
                        } else if (leftText.length == 1 || leftText.length == 2) {
                            tvLeftResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36f)
                            tvRightResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36f)
                        } else if (leftText.length == 3) {
                            tvLeftResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)
                            tvRightResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)
                        } else if (leftText.length > 3) {
                            tvLeftResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26f)
                            tvRightResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26f)
                            tvLeftResult.gravity = Gravity.START
                            tvRightResult.gravity = Gravity.START
                        }

                        // A missing count reads as 0. The bar appears only when the user has voted
                        // and the counts sum above zero: 3 and 0 shows a bar, 0 and 0 falls back
                        // to the VS line.
                        val leftOptionShow = shareInfo.preview.options?.get(0)?.number ?: 0
                        val rightOptionShow = shareInfo.preview.options?.get(1)?.number ?: 0
                        if (isVoted && leftOptionShow + rightOptionShow > 0) {
                            showView(votePk)
                            hideView(ivVsLine)
                            // The bar takes the two colour resources and a progress background
                            // drawable before the raw counts are passed to setPercentages.
                            votePk.setPercentColors(context.resources.getColor(R.color.color_189BFA), context.resources.getColor(R.color.white))
                            //设置进度条的背景
                            val drawable = context.resources.getDrawable(R.drawable.share_vote_progress_view_bg)
                            votePk.setProgressDrawable(drawable)
                            votePk.setPercentages(leftOptionShow, rightOptionShow)
                        } else {
                            hideView(votePk)
                            showView(ivVsLine)
                        }
                    } else {
                        // Only the first three options are shown. The list is read at indices 0, 1
                        // and 2, so it must hold at least three entries, or get throws for a
                        // shorter list.
                        showView(lytMultipleOption)
                        tvOption1Name.text = shareInfo.preview.options?.get(0)?.title
                        tvOption2Name.text = shareInfo.preview.options?.get(1)?.title
                        tvOption3Name.text = shareInfo.preview.options?.get(2)?.title
                    }
                }
            }
        }

        /**
         * 图片卡片
         */
        fun sharePageCardUISet(context: Context, rootView: View, sharePictureData: SharePictureData, isGeneratePreviewBitmap: Boolean) {
            // Picture-post card: optional vote block, either the owner row or the hashtag row, QR
            // code, link-shortened excerpt, title, and an image grid sized to the image count.
            val tvExcerpt = rootView.findViewById<TextView>(R.id.tv_excerpt)
            val tvName = rootView.findViewById<TextView>(R.id.tv_name)
            val ivHead = rootView.findViewById<ImageView>(R.id.iv_head)
            val tvTitle = rootView.findViewById<TextView>(R.id.tv_title)
            val flBg = rootView.findViewById<View>(R.id.rl_with_share_qr)
            val ivCode = rootView.findViewById<ImageView>(R.id.iv_detail_share_qr)
            val llUser = rootView.findViewById<View>(R.id.ll_show_user)
            val llHashtag = rootView.findViewById<View>(R.id.ll_show_hashtag)
            val tvHashtagName = rootView.findViewById<TextView>(R.id.tv_hashtag_name)
            val ivHashtagLogo = rootView.findViewById<ImageView>(R.id.iv_hashtag_icon)
            val ivVoteLabel = rootView.findViewById<ImageView>(R.id.iv_vote_icon)
            val voteView = rootView.findViewById<RelativeLayout>(R.id.ryt_vote_view)
            val voteOptions = rootView.findViewById<VoteView>(R.id.view_vote_options)
            val voteAvatars = rootView.findViewById<AvatarAutoScrollView>(R.id.avatar_scroll_view)
            val voteParticipator = rootView.findViewById<TextView>(R.id.tv_participator_number)

            // Letter spacing is applied before any text is set on these two views.
            LetterSpacingUtils.applyLetterSpacing(tvTitle) //给字符之间增加间隙
            LetterSpacingUtils.applyLetterSpacing(tvExcerpt)
            //投票文案
            if (sharePictureData.postType == "vote") {
                ivVoteLabel.visibility = View.VISIBLE
                voteView.visibility = View.VISIBLE
                voteOptions.bindOptions(sharePictureData.options ?: ArrayList())
                //参与人数 头像
                if (sharePictureData.participantCount != null && sharePictureData.participantCount!! > 0) {
                    if (sharePictureData.participants != null && isNotNullOrEmpty(sharePictureData.participants)) {
                        // Clearing first means that binding the same root twice does not stack a
                        // second set of avatars.
                        voteAvatars.removeAllViews()
                        voteAvatars.canShowAnimator = false
                        // At most 8 avatars are added: 12 participants give 8 avatars, 5 give 5.
                        var min = Math.min(8, sharePictureData.participants?.size!!)
                        for (i in 0 until min) {
                            val avatarUrl = sharePictureData.participants?.get(i)?.imageUrl
                            // Each avatar row is inflated from layout_head with no parent, loaded
                            // as a circle with a white ring, and then appended to the scroll view.
                            val avatarView = View.inflate(context, R.layout.layout_head, null)
                            val ivAvatarHead = avatarView.findViewById<ImageView>(R.id.iv_head)
                            GlideApp.with(context).load(avatarUrl).placeholder(R.drawable.avatar_default).transform(GlideCircleTransform(3, Color.WHITE)).into(ivAvatarHead)
                            voteAvatars.addView(avatarView)
                        }
                    }
                    // The text reads "N人参与" (N people took part), using participantCount rather
                    // than the number of avatars shown.
                    voteParticipator.text = "${sharePictureData.participantCount}人参与"
                } else {
                    voteAvatars.visibility = View.GONE
                    voteParticipator.visibility = View.GONE
                }
            }

            // When the post belongs to the signed-in user, the card shows their name and avatar;
            // for anyone else's post, it shows the hashtag name and logo instead.
            if (sharePictureData.userId == FlipboardManager.instance.user.uid) {
                showView(llUser)
                hideView(llHashtag)
                tvName.text = sharePictureData.name
                Load.with(context)
                        .load(sharePictureData.headUrl)
                        .placeholder(R.drawable.avatar_default_rectangle)
                        .into(ivHead)
            } else {
                hideView(llUser)
                showView(llHashtag)
                tvHashtagName.text = sharePictureData.hashtag?.displayName
                Load.with(context).load(sharePictureData.hashtag?.logoImage).placeholder(R.color.transparent).into(ivHashtagLogo)
            }


            // The status QR uses getStatusQrCode. Its error and completion handlers are empty, so
            // a failed request leaves ivCode blank with no log.
            if (isGeneratePreviewBitmap) {
                showView(flBg)
                FlapClient.getStatusQrCode(sharePictureData.statusId)
                        .subscribe({
                            Load.with(context).load(it.imageUrl).into(ivCode)
                        }, {
                        }, {
                        }
                        )
            } else {
                hideView(flBg)
            }

            val originalExcerpt = sharePictureData.displayText
            // With no links found, the excerpt is kept as plain text in a SpannableStringBuilder.
            val links = extractLinks(originalExcerpt)
            var shortenExcerpt: SpannableStringBuilder = SpannableStringBuilder(originalExcerpt)
            if (isNotNullOrEmpty(links)) {
                // Each link is swapped for an anchor labelled "网页链接" in one pass, longest link
                // first, and the result is rendered as HTML. Text without links is set as-is,
                // without HTML parsing.
                val replace: String? = replaceLinks(originalExcerpt, links) { "<a href='$it'>网页链接</a>" }
                // A null result from buildHtmlText leaves the excerpt empty rather than falling
                // back to the raw text.
                shortenExcerpt = buildHtmlText(context, replace, 62f, 15.8f) ?: SpannableStringBuilder()
            }
            tvExcerpt.text = shortenExcerpt
            // The title view is shown only for a non-blank title and hidden otherwise.
            if (!sharePictureData.title.isNullOrBlank()) {
                showView(tvTitle)
                tvTitle.text = sharePictureData.title
            } else {
                hideView(tvTitle)
            }
            // Images are bound last, after all text and visibility changes.
            setupPictureImages(context, rootView, sharePictureData)
        }

        /**
         * Shows exactly one of four grid containers, chosen by the image count, and loads each
         * image into its slot in list order.
         */
        private fun setupPictureImages(context: Context, rootView: View, sharePictureData: SharePictureData) {
            val imageView1 = rootView.findViewById<View>(R.id.image_type1)
            val imageView2 = rootView.findViewById<View>(R.id.image_type2)
            val imageView3 = rootView.findViewById<View>(R.id.image_type3)
            val imageView4 = rootView.findViewById<View>(R.id.image_type4)
            //two images
            val ivType2Image1 = rootView.findViewById<ImageView>(R.id.iv_type2_image1)
            val ivType2Image2 = rootView.findViewById<ImageView>(R.id.iv_type2_image2)
            //three images
            val ivType3Image1 = rootView.findViewById<ImageView>(R.id.iv_type3_image1)
            val ivType3Image2 = rootView.findViewById<ImageView>(R.id.iv_type3_image2)
            val ivType3Image3 = rootView.findViewById<ImageView>(R.id.iv_type3_image3)
            //four images
            val ivType4Image1 = rootView.findViewById<ImageView>(R.id.iv_type4_image1)
            val ivType4Image2 = rootView.findViewById<ImageView>(R.id.iv_type4_image2)
            val ivType4Image3 = rootView.findViewById<ImageView>(R.id.iv_type4_image3)
            val ivType4Image4 = rootView.findViewById<ImageView>(R.id.iv_type4_image4)

            // Only counts 1 to 4 match a branch. For 5 or more images, or an empty list, no
            // container visibility changes and no image is loaded.
            if (isNotNullOrEmpty(sharePictureData.imageUrlArray)) {
                when (sharePictureData.imageUrlArray?.size) {
                    1 -> {
                        imageView1.visibility = View.VISIBLE
                        imageView2.visibility = View.GONE
                        imageView3.visibility = View.GONE
                        imageView4.visibility = View.GONE
                        // A single image needs its container height computed from its aspect
                        // ratio, so it goes to bindSingleImage rather than loadImage.
                        val image = sharePictureData.imageUrlArray!![0]
                        bindSingleImage(context, rootView, image)
                    }
                    2 -> {
                        imageView1.visibility = View.GONE
                        imageView2.visibility = View.VISIBLE
                        imageView3.visibility = View.GONE
                        imageView4.visibility = View.GONE
                        loadImage(context, ivType2Image1, sharePictureData.imageUrlArray!![0])
                        loadImage(context, ivType2Image2, sharePictureData.imageUrlArray!![1])
                    }
                    3 -> {
                        imageView1.visibility = View.GONE
                        imageView2.visibility = View.GONE
                        imageView3.visibility = View.VISIBLE
                        imageView4.visibility = View.GONE
                        loadImage(context, ivType3Image1, sharePictureData.imageUrlArray!![0])
                        loadImage(context, ivType3Image2, sharePictureData.imageUrlArray!![1])
                        loadImage(context, ivType3Image3, sharePictureData.imageUrlArray!![2])
                    }
                    4 -> {
                        imageView1.visibility = View.GONE
                        imageView2.visibility = View.GONE
                        imageView3.visibility = View.GONE
                        imageView4.visibility = View.VISIBLE
                        loadImage(context, ivType4Image1, sharePictureData.imageUrlArray!![0])
                        loadImage(context, ivType4Image2, sharePictureData.imageUrlArray!![1])
                        loadImage(context, ivType4Image3, sharePictureData.imageUrlArray!![2])
                        loadImage(context, ivType4Image4, sharePictureData.imageUrlArray!![3])
                    }
                }
            }
        }

        /**
         * Sizes the single-image container from the image's aspect ratio, then loads the image
         * into it with centre-crop scaling.
         */
        private fun bindSingleImage(context: Context, rootView: View, image: Image) {
            // view1 的size 依据图片进行动态设置
            val vType1Image1 = rootView.findViewById<View>(R.id.image_type1)
            val ivImage = rootView.findViewById<ImageView>(R.id.iv_type1_image1)
            if (image.original_width > 0 && image.original_height > 0) {
                // The available width is the screen width minus a 32dp margin on each side.
                val screenWidth = AndroidUtil.getScreenWidth() - AndroidUtil.dpToPx(context, 32f) * 2 //减去左右外边距
                // For ratio = width/height, ratios from 0.85 to 1.5 keep their own shape, so a
                // 1200x1000 image (1.2) in 1000px gets height 833. Taller images clamp to
                // width/0.85 (1176), and wider ones clamp to width/1.5 (666).
                val ratio = image.original_width / image.original_height.toFloat()
                if (ratio >= 0.85 && ratio <= 1.5) {
                    setViewHeight(vType1Image1, (screenWidth / ratio).toInt())
                    ivImage.scaleType = ImageView.ScaleType.CENTER_CROP
                } else if (ratio >= 0.55 && ratio <= 0.85) {
                    setViewHeight(vType1Image1, (screenWidth / 0.85).toInt())
                    ivImage.scaleType = ImageView.ScaleType.CENTER_CROP
                } else if (ratio <= 0.55) {
                    setViewHeight(vType1Image1, (screenWidth / 0.85).toInt())
                    ivImage.scaleType = ImageView.ScaleType.CENTER_CROP
                } else if (ratio >= 1.5) {
                    setViewHeight(vType1Image1, (screenWidth / 1.5).toInt())
                    ivImage.scaleType = ImageView.ScaleType.CENTER_CROP
                }

            } else {
                // Without known dimensions, a fixed height of 311dp is used.
                setViewHeight(vType1Image1, AndroidUtil.dpToPx(context, 311f))
                ivImage.scaleType = ImageView.ScaleType.CENTER_CROP
            }
            loadImage(context, ivImage, image)
        }

        /**
         * Loads the Image's image field as a bitmap, with a light gray placeholder while it loads.
         */
        private fun loadImage(context: Context, imageView: ImageView, image: Image) {
            GlideApp.with(context).asBitmap().load(image.image).placeholder(R.color.lightgray_background).into(imageView)
        }

        /**
         * Publication card: either one server-rendered card image, or a themed layout built from
         * the publication's cover, slides, barcode and title.
         */
        fun sharePageManufactureCardUISet(context: Context, rootView: View, shareInfo: ShareInfo, isGeneratePreviewBitmap: Boolean) {
            val ryBg = rootView.findViewById<RelativeLayout>(R.id.ryt_bg) //整个卡片背景
            val rlPublication = rootView.findViewById<RelativeLayout>(R.id.ryt_publication) //上半部分杂志内容
            val ivCover = rootView.findViewById<ImageView>(R.id.iv_cover)
            val tvAuthor = rootView.findViewById<TextView>(R.id.tv_author)
            val tvBy = rootView.findViewById<TextView>(R.id.tv_by)
            val tvIssueNumber = rootView.findViewById<TextView>(R.id.tv_number)
            val tvPublicationTitle = rootView.findViewById<TextView>(R.id.tv_title)
            val lyPost = rootView.findViewById<LinearLayout>(R.id.lyt_post) //下半部分杂志内容
            val lyPost2 = rootView.findViewById<LinearLayout>(R.id.lyt_post2) //下半部分杂志内容
            val tvPostTitle = rootView.findViewById<TextView>(R.id.tv_post_title)
            val tvPostTitle2 = rootView.findViewById<TextView>(R.id.tv_post_title2)
            val ivPostTitle = rootView.findViewById<ImageView>(R.id.iv_post_type)
            val ivPostTitle2 = rootView.findViewById<ImageView>(R.id.iv_post_type2)
            val tvReadNumber = rootView.findViewById<TextView>(R.id.tv_read_number)
            val ivBarCodeNumber = rootView.findViewById<ImageView>(R.id.iv_barCode)
            val viewLine = rootView.findViewById<View>(R.id.view_line)
            val ivZineLabel = rootView.findViewById<ImageView>(R.id.iv_zine_icon)
            val llCode = rootView.findViewById<LinearLayout>(R.id.rl_with_share_qr)
            val ivCode = rootView.findViewById<ImageView>(R.id.iv_detail_share_qr)
            val flImage = rootView.findViewById<ImageView>(R.id.iv_share_card_preview)

            // The QR is requested before the preview decision. When a preview image exists, llCode
            // is hidden again below, although the request still runs.
            if (isGeneratePreviewBitmap) {
                showView(llCode)
                FlapClient.getPublicationQrCode(shareInfo.data?._id)
                        .subscribe({
                            Load.with(context).load(it.imageUrl).into(ivCode)
                        }, {
                            it.printStackTrace()
                        }
                        )
            } else {
                hideView(llCode)
            }
            // With a preview image, the whole themed layout is replaced by one bitmap: shareCard
            // when generating the bitmap, shareCardPreview otherwise. Skipping the memory cache
            // while caching source data makes Glide decode each load again.
            if (!shareInfo.shareCardPreview.isNullOrBlank()) {
                showView(flImage)
                hideView(ryBg)
                hideView(llCode)
                GlideApp.with(context)
                        .asBitmap()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .load(if (isGeneratePreviewBitmap) shareInfo.shareCard else shareInfo.shareCardPreview)
                        .placeholder(R.color.lightgray_background)
                        .into(object : SimpleTarget<Bitmap>() {
                            // This custom target replaces the view's own sizing: the bitmap is set
                            // directly and the view is resized to match it.
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                flImage.setImageBitmap(resource)
                                // 设置 imageview 的宽高
                                var params = flImage.layoutParams
                                params.width = flImage.width
                                // The height keeps the bitmap's aspect at the current width using
                                // integer maths: width 1000 and a 750x1334 bitmap give
                                // 1000*1334/750 = 1778. A view that has not been laid out yet has
                                // width 0 and gets height 0.
                                params.height = (flImage.width * resource.height / resource.width)
                                flImage.layoutParams = params
                            }
                        })
            } else {
                // Themed path: the card layout is shown, coloured and filled from shareInfo.data.
                // A null data leaves it unfilled.
                showView(ryBg)
                hideView(flImage)
                // 背景色
                shareInfo.data?.let { data ->
                    var primaryTextColor = data.theme?.primaryTextColor ?: String.format("#%08X", tvIssueNumber.currentTextColor)
                    tvIssueNumber.setTextColor(Color.parseColor(primaryTextColor))
                    tvBy.setTextColor(Color.parseColor(primaryTextColor))
                    tvAuthor.setTextColor(Color.parseColor(primaryTextColor))
                    tvPublicationTitle.setTextColor(Color.parseColor(primaryTextColor))
                    tvPostTitle.setTextColor(Color.parseColor(primaryTextColor))
                    tvPostTitle2.setTextColor(Color.parseColor(primaryTextColor))
                    tvReadNumber.setTextColor(Color.parseColor(primaryTextColor))
                    viewLine.setBackgroundColor(Color.parseColor(primaryTextColor))

                    val zineIconDrawable = ResourcesCompat.getDrawable(context.resources, R.drawable.zine_icon, null)
                    // The zine icon is tinted with the same text colour so that it matches the
                    // text.
                    ivZineLabel.setImageDrawable(ColorFilterUtil.tintDrawable(zineIconDrawable, Color.parseColor(primaryTextColor)))

                    // The background colour is applied only when the theme provides one; otherwise
                    // the layout's own background remains.
                    var bgColor = data.theme?.backgroundColor ?: ""
                    // A null theme value becomes blank, so this check skips it.
                    if (!bgColor.isBlank()) {
                        rootView.setBackgroundColor(Color.parseColor(bgColor))
                        ryBg.setBackgroundColor(Color.parseColor(bgColor))
                    }
                    // Posting defers this block until rlPublication has been measured, so
                    // measuredWidth is real when the section is made square.
                    rlPublication.post {
                        Load.with(context).load(data.barCode).placeholder(R.color.lightgray_background).into(ivBarCodeNumber)
                        //遮罩层默认数据
                        Load.with(context).load(data.cover).placeholder(R.color.lightgray_background).into(ivCover)
                        if (!bgColor.isBlank()) {
                            // The cover gets a LIGHTEN filter in the background colour at alpha
                            // 0x26: "#1A2B3C" becomes "#261A2B3C". This assumes bgColor is in
                            // "#RRGGBB" form, because an 8-digit colour would produce 10 digits,
                            // which parseColor rejects.
                            ivCover.setColorFilter(Color.parseColor("#26" + bgColor.substring(1, bgColor.length)), PorterDuff.Mode.LIGHTEN)
                        }

                        //动态改变 rlPublication 的高度，使其与宽度相等
                        val imageWidth = rlPublication.measuredWidth
                        val layoutParams = rlPublication.layoutParams
                        layoutParams.height = imageWidth
                        rlPublication.layoutParams = layoutParams
                    }

                    // Issue numbers below 10 get a leading zero: 7 shows as "07", 12 as "12".
                    tvIssueNumber.text = if (data.issueNumber >= 10) "${data.issueNumber}" else "0${data.issueNumber}"
                    tvAuthor.text = data.author.displayName
                    tvPublicationTitle.text = data.title

                    // The first slide fills the first post row. Its icon depends on the slide
                    // type, with no icon for "vote", and any other type leaves the icon unchanged.
                    val slides = data.slides
                    if (isNotNullOrEmpty(slides)) {
                        when (data.slides[0].type) {
                            "article" -> {
                                val articleIconDrawable = ResourcesCompat.getDrawable(context.resources, R.drawable.publication_article_icon, null)
                                ivPostTitle.setImageDrawable(ColorFilterUtil.tintDrawable(articleIconDrawable, Color.parseColor(primaryTextColor)))
                            }
                            "vote" -> {
                                //vote 类型不设置图标
                            }
                            "image" -> {
                                val pictureIconDrawable = ResourcesCompat.getDrawable(context.resources, R.drawable.publication_image_icon, null)
                                ivPostTitle.setImageDrawable(ColorFilterUtil.tintDrawable(pictureIconDrawable, Color.parseColor(primaryTextColor)))
                            }
                            "video" -> {
                                val videoIconDrawable = ResourcesCompat.getDrawable(context.resources, R.drawable.publication_video_icon, null)
                                ivPostTitle.setImageDrawable(ColorFilterUtil.tintDrawable(videoIconDrawable, Color.parseColor(primaryTextColor)))
                            }
                        }

                        // A slide's display text is used when its title is blank.
                        if (!slides[0].title.isNullOrBlank()) {
                            tvPostTitle.text = slides[0].title
                        } else {
                            tvPostTitle.text = slides[0].displayText
                        }

                        // A second slide fills the second row; with only one slide, that row is
                        // removed.
                        if (slides.size > 1) {
                            when (data.slides[1].type) {
                                "article" -> {
                                    val articleIconDrawable = ResourcesCompat.getDrawable(context.resources, R.drawable.publication_article_icon, null)
                                    ivPostTitle2.setImageDrawable(ColorFilterUtil.tintDrawable(articleIconDrawable, Color.parseColor(primaryTextColor)))
                                }
                                "vote" -> {
                                    //vote 类型不设置图标
                                }
                                "image" -> {
                                    val pictureIconDrawable = ResourcesCompat.getDrawable(context.resources, R.drawable.publication_image_icon, null)
                                    ivPostTitle2.setImageDrawable(ColorFilterUtil.tintDrawable(pictureIconDrawable, Color.parseColor(primaryTextColor)))
                                }
                                "video" -> {
                                    val videoIconDrawable = ResourcesCompat.getDrawable(context.resources, R.drawable.publication_video_icon, null)
                                    ivPostTitle2.setImageDrawable(ColorFilterUtil.tintDrawable(videoIconDrawable, Color.parseColor(primaryTextColor)))
                                }
                            }

                            if (!slides[1].title.isNullOrBlank()) {
                                tvPostTitle2.text = slides[1].title
                            } else {
                                tvPostTitle2.text = slides[1].displayText
                            }
                        } else {
                            lyPost2.visibility = View.GONE
                        }
                    } else {
                        lyPost.visibility = View.INVISIBLE
                        lyPost2.visibility = View.INVISIBLE
                    }

                    // The card opens the publication's web page in JsWebViewActivity. The cast
                    // requires context to be a FlipboardActivity, and any other context throws
                    // ClassCastException on click.
                    ryBg.setOnClickListener {
                        JsWebViewActivity.createIntent(context as FlipboardActivity, "https://www.cardshare.example/flippub/${data._id}").apply { context.startActivity(this) }
                    }

                    //标题超出一行时插入换行符
                    tvPublicationTitle.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        // The listener removes itself on its first callback, so the line-break
                        // insertion runs once per bind. It fires on a later layout pass and
                        // therefore sees the title set further down.
                        override fun onGlobalLayout() {
                            tvPublicationTitle.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            // The line capacity is estimated from the width of one CJK glyph: a
                            // 600px view and a 40px glyph give 15 chars per line.
                            val charCountPerLine = tvPublicationTitle.width.toFloat() / tvPublicationTitle.paint.measureText("报")
                            // The break position is (length mod per-line count) + 1: a 20-char
                            // title with 15 per line gives 5 + 1, so the newline goes before the
                            // sixth char, putting the shorter part on the first line.
                            val subStringIndex = (tvPublicationTitle.text.length % charCountPerLine).toInt() + 1
                            // The newline is inserted only when the full text is wider than the
                            // view and the title is longer than the break index.
                            if (tvPublicationTitle.width < tvPublicationTitle.paint.measureText(tvPublicationTitle.text.toString())) {
                                if (tvPublicationTitle.text.length > subStringIndex) {
                                    tvPublicationTitle.text = StringBuffer(tvPublicationTitle.text.toString())
                                            .insert((tvPublicationTitle.text.length % charCountPerLine).toInt() + 1, "\n")
                                }
                            }
                        }
                    })

                    // A non-blank shareInfo.title replaces data.title set above. A blank one hides
                    // the title view even when data.title has text.
                    if (!shareInfo.title.isNullOrBlank()) {
                        showView(tvPublicationTitle)
                        tvPublicationTitle.text = shareInfo.title
                    } else {
                        hideView(tvPublicationTitle)
                    }
                }
            }
        }

        /***
         * 分享到微信
         */
        fun shareToWeChat(activity: FlipboardActivity, view: View, isToTimeline: Boolean) {
            // The manager may be null. Both a null manager and an unavailable one show the toast
            // "微信未安装" (WeChat not installed). Otherwise the view is shared either to the timeline
            // or to a chat session, depending on isToTimeline.
            var shareManager = FlavorModule.getWeChatServiceManager(activity)
            if (shareManager?.isAvailable() != true) {
                FLToast.showFailureToast(activity, "微信未安装")
            } else {
                if (isToTimeline) {
                    shareManager?.shareViewToTimeline(view)
                } else {
                    shareManager?.shareViewToSession(view)
                }
            }
        }
    }
}
