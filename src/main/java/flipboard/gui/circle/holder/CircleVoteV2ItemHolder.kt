/*
 * Binds one hashtag-status item to a vote-style card in a recycled list row. Data comes from the
 * item's first attachment (link row), first preview (background, overlay and two-option vote), its
 * interaction data (avatars and counts) and its first insightful commentary. Views are reset or
 * overwritten on each bind, because a recycled holder still shows the previous item's state. Taps
 * are not handled here: they are forwarded to the caller's callbacks. The item's
 * needShowLikeAnimate flag is shared state: a clap tap sets it, and the next bind consumes it.
 */
package flipboard.gui.circle.holder

import android.graphics.Color
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R
import flipboard.gui.view.avaterautoscrollview.AvatarAutoScrollView
import flipboard.gui.vote.VoteViewV2
import flipboard.io.GlideApp
import flipboard.model.Hashtag
import flipboard.model.HashtagStatusesResponse.Item
import flipboard.model.PostPreview
import flipboard.toolbox.AndroidUtil
import flipboard.util.CustomMovementMethod
import flipboard.util.GlideCircleTransform
import flipboard.util.LikeAnimationUtils
import flipboard.util.Load
import flipboard.util.buildHtmlText
import flipboard.util.extractLinks
import flipboard.util.replaceLinks
import flipboard.util.formatCount
import flipboard.util.hasItems
import flipboard.util.hide
import flipboard.util.setBoldSpan
import flipboard.util.setWidth
import flipboard.util.show

class CircleVoteV2ItemHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Whole-card tap target; its listener reports the item's first hashtag, the same way a tap on
     * the commentary does.
     */
    val rootView: View = itemView.findViewById(R.id.rl_root)
    val commentNumText: TextView = itemView.findViewById(R.id.tv_comment_num)
    val clapIcon: ImageView = itemView.findViewById(R.id.iv_clap)
    val clapNumText: TextView = itemView.findViewById(R.id.tv_clap_num)
    val shareIcon: ImageView = itemView.findViewById(R.id.iv_share)
    val clapLayout: LinearLayout = itemView.findViewById(R.id.lyt_clap)
    val exposureNumText: TextView = itemView.findViewById(R.id.tv_exposure_num)

    val linkLayout: LinearLayout = itemView.findViewById(R.id.lyt_link)
    val linkText: TextView = itemView.findViewById(R.id.tv_link)

    val avatarScrollView: AvatarAutoScrollView = itemView.findViewById(R.id.avatar_scroll_view)
    val participatorNumberText: TextView = itemView.findViewById(R.id.tv_participator_number)

    val buzzView: View = itemView.findViewById(R.id.ryt_buzz)
    val buzzCommentText: TextView = itemView.findViewById(R.id.tv_buzz_comment_content)
    val alreadyParticipateIcon: ImageView = itemView.findViewById(R.id.iv_already_participate)

    /**
     * Its width is recomputed from the screen width on every bind rather than taken from the
     * layout.
     */
    val voteBgLayout: FrameLayout = itemView.findViewById(R.id.fyt_vote_bg)
    val voteImage: ImageView = itemView.findViewById(R.id.iv_vote_image)
    val voteImageOverlay: ImageView = itemView.findViewById(R.id.iv_vote_image_overlay)
    val voteView: VoteViewV2 = itemView.findViewById(R.id.vote_view)
    val voteViewLayout: FrameLayout = itemView.findViewById(R.id.fyt_vote_view)
    val vsLineIcon: ImageView = itemView.findViewById(R.id.iv_vs_line)

    fun bind(
            position: Int,
            item: Item,
            onHashtagClick: ((Item, Hashtag?, PostPreview, Int) -> Unit)?,
            onBound: ((Item, PostPreview) -> Unit)?,
            onClapClick: ((Item, PostPreview, Int) -> Unit)?,
            onShareClick: ((Item, PostPreview) -> Unit)?) {

        val attachment = item.attachments.firstOrNull()
        if (item.attachments.hasItems()) {
            linkLayout.show()
            // Short titles are followed by the link address
            val url = attachment?.title?.let { title ->
                if (title.length < 14) {
                    "$title｜${attachment.url}"
                } else {
                    title
                }
            } ?: attachment?.url
            // A null title with a null url leaves an empty string, so the underline span covers
            // zero characters and the row shows blank.
            val content = SpannableString(url ?: "")
            content.setSpan(UnderlineSpan(), 0, content.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            linkText.text = content
        } else {
            linkLayout.hide()
        }

        // A default PostPreview stands in when there are no previews, so the click callbacks below
        // always receive a non-null preview.
        val preview = if (item.previews.isNotEmpty()) item.previews[0] else PostPreview()
        val width: Int = AndroidUtil.getScreenWidth()
        val margin: Int = AndroidUtil.dpToPx(itemView.context, 16f)
        // The card spans the screen minus a 16dp margin on each side; if the margin comes to 48px
        // on a 1080px-wide screen, the width is 984px.
        voteBgLayout.setWidth(width - 2 * margin)
        Load.with(itemView.context).loadImage(preview.backgroundImageDetails)
                .into(voteImage)

        Load.with(itemView.context).loadUrl(preview.hashtagOverlayUrl)
                .into(voteImageOverlay)

        // Starts hidden and becomes visible if any option is marked selected; every option is
        // checked, so more than one selection changes nothing.
        var isSelected = false
        alreadyParticipateIcon.visibility = View.GONE
        if (item.previews.isNotEmpty()) {
            preview.options?.forEachIndexed { index, voteOption ->
                if (voteOption.selected == true) {
                    isSelected = true
                    alreadyParticipateIcon.visibility = View.VISIBLE
                }
            }

            // Only a preview with exactly two options shows the vote area; one or three options
            // hide it entirely.
            if (preview.options?.size == 2) {
                voteViewLayout.visibility = View.VISIBLE
                // A missing option count is treated as 0, so options of 30 and null give
                // setPercentages(30, 0).
                val option0Number = preview.options?.get(0)?.number ?: 0
                val option1Number = preview.options?.get(1)?.number ?: 0
                // With counts of 0 and 0 the VS line is shown even after voting, so percentages
                // are never computed from a zero total.
                if (isSelected && (option0Number + option1Number > 0)) {
                    //已经投票 并且 有参与的人数
                    voteView.visibility = View.VISIBLE
                    vsLineIcon.visibility = View.GONE
                    voteView.setPercentages(option0Number, option1Number)
                } else {
                    voteView.visibility = View.GONE
                    vsLineIcon.visibility = View.VISIBLE
                }
            } else {
                voteViewLayout.visibility = View.GONE
            }
        }

        val participants = item.statusInteractiveData?.participants
        if (participants != null && participants.hasItems()) {
            avatarScrollView.visibility = View.VISIBLE
            participatorNumberText.visibility = View.VISIBLE
            // Old avatar views from a previous bind are removed first; otherwise the heads would
            // pile up each time the holder is reused.
            avatarScrollView.removeAllViews()
            avatarScrollView.canShowAnimator = false
            // At most 8 avatars are added: 12 participants give 8 heads, 5 give 5.
            val uSize = if (participants.size < 8) {
                participants.size
            } else {
                8
            }
            for (i in 0 until uSize) {
                val url = participants[i].imageUrl
                val headView = View.inflate(itemView.context, R.layout.layout_head, null)
                val headImg: ImageView = headView.findViewById(R.id.iv_head)
                // 头像
                GlideApp.with(itemView.context)
                        .load(url)
                        .placeholder(R.drawable.avatar_default)
                        .transform(GlideCircleTransform(3, Color.WHITE))
                        .into(headImg)
                avatarScrollView.addView(headView)
            }
        } else {
            avatarScrollView.visibility = View.GONE
            participatorNumberText.visibility = View.GONE
        }
        // Requires statusInteractiveData to be non-null; the !! throws otherwise. The label shows
        // the full participant count, not the capped number of avatars, and it is set even when
        // the label is hidden.
        participatorNumberText.text = "${item.statusInteractiveData!!.participantCount}人参与"
        val commentCount = item.statusInteractiveData!!.commentCount
        commentNumText.visibility = if (commentCount > 0) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // The text is set even when it is hidden, so the view never keeps a stale number from an
        // earlier item.
        commentNumText.text = commentCount.toString()

        val likeCount = item.statusInteractiveData!!.like_count
        clapNumText.visibility = if (likeCount > 0) {
            View.VISIBLE
        } else {
            View.GONE
        }
        clapNumText.text = likeCount.toString()
        // A null is_liked counts as not liked for both the count and the icon.
        clapNumText.isSelected = item.statusInteractiveData?.is_liked == true

        clapIcon.isSelected = item.statusInteractiveData?.is_liked == true
        // Stops any like animation left on this recycled icon by an earlier item.
        clapIcon.clearAnimation()

        exposureNumText.text = item.statusInteractiveData!!.displayV2.formatCount()
        // Plays only when the flag was set by a clap tap and the liked state has already been
        // applied. The reset right after means later rebinds of the same item do not replay it.
        if (item.needShowLikeAnimate && item.statusInteractiveData?.is_liked == true) {
            LikeAnimationUtils.playLikeAnimation(clapIcon)
        }
        item.needShowLikeAnimate = false
        rootView.setOnClickListener(
                object :View.OnClickListener{
                    override fun onClick(v: View) {
                        Tracker.onClick(v)
                        val hashtag = if (item.hashtags == null || item.hashtags!!.isEmpty()) {
                            null
                        } else {
                            item.hashtags!![0]
                        }
                        // The position is the one captured at bind time, not looked up again when
                        // the tap happens.
                        onHashtagClick?.invoke(item, hashtag, preview, position)
                    }
                }
        )
        shareIcon.setOnClickListener(
                object :View.OnClickListener{
                    override fun onClick(v: View) {
                        Tracker.onClick(v)
                        onShareClick?.invoke(item, preview)
                    }
                }
        )
        clapLayout.setOnClickListener(
                object :View.OnClickListener{
                    override fun onClick(v: View) {
                        Tracker.onClick(v)
                        // The flag is set before the callback, so a rebind the callback triggers
                        // can see it and animate.
                        item.needShowLikeAnimate = true
                        onClapClick?.invoke(item, preview, position)
                    }
                }
        )
        // Share shows only for published posts; unpublished ones also lose the comment count.
        shareIcon.visibility = if (item.isPublished()) View.VISIBLE else View.GONE
        // Must run after the comment-count visibility above so that it can override it.
        if (!item.isPublished()) {
            commentNumText.visibility = View.GONE
        }
        // Called after counts, listeners and share visibility are applied but before the
        // commentary section is filled.
        onBound?.invoke(item, preview)

        //网络评论
        buzzView.visibility = View.GONE
        if (item.insightfulCommentaries.hasItems()) {
            buzzView.visibility = View.VISIBLE
            item.insightfulCommentaries?.firstOrNull()?.let { comment ->
                val links = extractLinks(comment.text ?: "")
                // All links found are wrapped in one pass, longest first, each in an anchor
                // with fixed text, in a local copy, so the model keeps its original text for
                // later binds.
                val commentText = comment.text?.let { t -> replaceLinks(t, links) { """<a href='$it'>网页链接</a>""" } }
                // The author name is trimmed and followed by a full-width colon; with no author
                // the prefix is just the colon.
                var prefixName = "${comment.author?.authorDisplayName?.trim() ?: ""}："
                prefixName += commentText

                var textBuilder = buildHtmlText(
                        itemView.context,
                        prefixName,
                        62f,
                        15.8f
                )

                // A null result falls back to an empty builder, so the bold-span call and setText
                // still run without a null check.
                if (textBuilder == null) {
                    textBuilder = SpannableStringBuilder()
                }
                // It receives the full text plus the same name-and-colon prefix built above, so
                // the prefix must match how prefixName began.
                setBoldSpan(
                        textBuilder,
                        prefixName,
                        "${comment.author?.authorDisplayName?.trim() ?: ""}："
                )
                buzzCommentText.text = textBuilder
                // Tapping the comment text otherwise reports the same hashtag click as the card
                // root.
                buzzCommentText.movementMethod = CustomMovementMethod.getInstance()
                buzzCommentText.setOnClickListener(
                        object :View.OnClickListener{
                            override fun onClick(v: View) {
                                Tracker.onClick(v)
                                val hashtag = if (item.hashtags == null || item.hashtags!!.isEmpty()) {
                                    null
                                } else {
                                    item.hashtags!![0]
                                }
                                onHashtagClick?.invoke(item, hashtag, preview, position)
                            }
                        }
                )
            }
        }
    }

    companion object
}
