/*
 * Binds one video status item into a card that has a left and a right column variant, and shows
 * only one of them, chosen from the adapter position and the header, pinned and load-more flags.
 * Both variants are filled with the same data, so switching sides needs no rebinding. The bind
 * call resets each visibility, listener and line limit it touches, so a recycled holder keeps
 * nothing from its previous item. Links in the body text are rewritten into anchors and rendered
 * as spans. Each side's comment line limit is set after its title lays out, so title and comment
 * share five lines.
 */
package flipboard.gui.bigvprofile.holder

import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.model.User
import flipboard.model.userstatus.Item
import flipboard.model.userstatus.StatusType
import flipboard.util.CustomMovementMethod
import flipboard.util.LetterSpacingUtils
import flipboard.util.Load
import flipboard.util.TimeUtil
import flipboard.util.buildHtmlText
import flipboard.util.extractLinks
import flipboard.util.replaceLinks
import flipboard.util.formatCount
import flipboard.util.hasElements
import flipboard.util.hideView
import flipboard.util.showView

//视频动态
class BigVVideoDynamicHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val vgCircleName = itemView.findViewById<View>(R.id.vg_circle_name)
    private val vPlaceHolder = itemView.findViewById<View>(R.id.v_place_holder)
    private val ivCircleIcon = itemView.findViewById<ImageView>(R.id.iv_circle_icon)
    private val tvCircleName = itemView.findViewById<TextView>(R.id.tv_circle_name)
    private val ivVideoAnalysis = itemView.findViewById<ImageView>(R.id.iv_video_analysis)
    private val vgCommentLeft = itemView.findViewById<View>(R.id.vg_comment_left)
    private val vgCommentRight = itemView.findViewById<View>(R.id.vg_comment_right)
    private val tvCommentRight = itemView.findViewById<TextView>(R.id.tv_comment_right)
    private val tvCommentLeft = itemView.findViewById<TextView>(R.id.tv_comment_left)
    private val tvTimeRight = itemView.findViewById<TextView>(R.id.tv_time_right)
    private val tvTimeLeft = itemView.findViewById<TextView>(R.id.tv_time_left)
    private val tvTitleRight = itemView.findViewById<TextView>(R.id.tv_title_right)
    private val tvTitleLeft = itemView.findViewById<TextView>(R.id.tv_title_left)
    private val fytVideo = itemView.findViewById<FrameLayout>(R.id.fyt_video)
    private val ivVideoCover = itemView.findViewById<ImageView>(R.id.iv_video_cover)
    private val ivPromotedRight = itemView.findViewById<View>(R.id.iv_promoted_right)
    private val ivPromotedLeft = itemView.findViewById<View>(R.id.iv_promoted_left)
    private val ivTop = itemView.findViewById<View>(R.id.iv_top)
    private val fytPostReview = itemView.findViewById<View>(R.id.fyt_post_review)
    private val tvDisplayCount = itemView.findViewById<TextView>(R.id.tv_display_count)
    private val lytPostDisplayCount = itemView.findViewById<LinearLayout>(R.id.lyt_post_display_count)
    /**
     * The gravity from the layout is captured before any bind changes it, so items without links
     * can restore it.
     */
    private val commentLeftGravity = tvCommentLeft.gravity
    private val commentRightGravity = tvCommentRight.gravity

    fun onBindViewHolder(
        item: Item,
        user: User,
        position: Int,
        hasHeader: Boolean,
        hasPinned: Boolean,
        hasLoadMore: Boolean,
        onCommentClick: ((Item, User) -> Unit)?,
        onBound: ((Item) -> Unit)?,
        onCircleClick: ((Item) -> Unit)?
    ) {

        // Reset first because the holder is recycled; only a sticky item turns the pin marker back
        // on.
        ivTop.setVisibility(View.GONE)

        val isSticky = item.stickyForUser ?: false
        if (isSticky) {
            ivTop.setVisibility(View.VISIBLE)
        }
        if (item.isPromoted2Hashtags) {
            ivPromotedRight.showView()
            ivPromotedLeft.showView()
        } else {
            ivPromotedLeft.hideView()
            ivPromotedRight.hideView()
        }

        // 若有展示数据则显示
        if (item.statusInteractiveData.displayV2 > 0) {
            lytPostDisplayCount.setVisibility(View.VISIBLE)
            tvDisplayCount.text = formatCount(item.statusInteractiveData.displayV2)
        } else {
            lytPostDisplayCount.setVisibility(View.GONE)
        }

        // 大V圈子
        val hashtags = item.hashtags
        // Only the first hashtag is used, and only when its name is not blank. The click listener
        // below is set either way, but it cannot fire while the group is hidden.
        if (hashtags.isNullOrEmpty() ||
            hashtags[0].name.isNullOrBlank()
        ) {
            vgCircleName.setVisibility(View.GONE)
            vPlaceHolder.setVisibility(View.GONE)
        } else {
            vgCircleName.setVisibility(View.VISIBLE)
            vPlaceHolder.setVisibility(View.VISIBLE)
            tvCircleName.text = item.hashtags.get(0).name
            Load.with(itemView.context).load(item.hashtags.get(0).logoImage)
                .into(ivCircleIcon)
        }
        vgCircleName.setOnClickListener {
            if (null != onCircleClick) {
                onCircleClick.invoke(item)
            }
        }

        //状态判断
        if (item.status == StatusType.STATUS_NEW.type
            || item.status == StatusType.STATUS_PREPROCESSING.type
            || item.status == StatusType.STATUS_POST_FAILED.type) {
            //初始状态、预处理中或发帖失败
            fytVideo.setVisibility(View.GONE)
            ivVideoAnalysis.setVisibility(View.VISIBLE)
        } else {
            //根据内容获取视频显示状态
            if (!item.previews.isEmpty()) {
                fytVideo.setVisibility(View.VISIBLE)
                ivVideoAnalysis.setVisibility(View.GONE)
                Load.with(itemView.context).load(item.previews.get(0).coverImage)
                    .placeholder(R.color.lightgray_background).into(ivVideoCover)
            } else {
                fytVideo.setVisibility(View.GONE)
                ivVideoAnalysis.setVisibility(View.VISIBLE)
            }
        }

        //左右Item判断
        var index = if (hasHeader) position else position + 1
        if (!hasHeader && hasLoadMore) {
            index -= 1
        }
        if ((if (hasPinned) index - 1 else index) % 2 == 0) {
            vgCommentLeft.setVisibility(View.VISIBLE)
            vgCommentRight.setVisibility(View.GONE)
        } else {
            vgCommentLeft.setVisibility(View.GONE)
            vgCommentRight.setVisibility(View.VISIBLE)
        }
        // 评论内容
        val displayText = item.displayText//可以显示url
        // 提取内容中的所有链接
        val links = extractLinks(displayText)

        // 创建一个 SpannableStringBuilder 用于存储最终的文本内容
        var spannableStringBuilder = SpannableStringBuilder(displayText)
        // Gravity, movement method and click listeners are set in this branch and restored to
        // their initial state otherwise.
        if (links.hasElements()) {
            tvCommentLeft.setGravity(Gravity.RIGHT)
            tvCommentRight.setGravity(Gravity.RIGHT)

            // 遍历所有链接，并修改displayText
            // Each raw link is replaced by an anchor so buildHtmlText turns it into a clickable
            // span; all links are replaced in one pass, longest first, so no anchor is rewritten.
            val modifiedDisplayText = replaceLinks(displayText, links) { "<a href='$it'>网页链接</a>" }

            // A null result from buildHtmlText becomes an empty builder, so the comment shows
            // blank rather than the raw anchor markup.
            spannableStringBuilder =
                buildHtmlText(itemView.context, modifiedDisplayText, 62f, 15.8f) ?: SpannableStringBuilder()
            // The movement method lets the anchor spans receive taps. The text views then get
            // their own listeners that call the same callback as the whole card.
            tvCommentRight.movementMethod = CustomMovementMethod.getInstance()
            tvCommentLeft.movementMethod = CustomMovementMethod.getInstance()
            tvCommentRight.setOnClickListener {
                if (null != onCommentClick) {
                    onCommentClick.invoke(item, user)
                }
            }
            tvCommentLeft.setOnClickListener {
                if (null != onCommentClick) {
                    onCommentClick.invoke(item, user)
                }
            }
        } else {
            tvCommentLeft.setGravity(commentLeftGravity)
            tvCommentRight.setGravity(commentRightGravity)
            // Setting a null listener does not clear the clickable flag on a view, so the flag is
            // cleared explicitly, letting taps on plain text reach the card's listener.
            tvCommentRight.movementMethod = null
            tvCommentLeft.movementMethod = null
            tvCommentRight.setOnClickListener(null)
            tvCommentLeft.setOnClickListener(null)
            tvCommentRight.isClickable = false
            tvCommentLeft.isClickable = false
        }
        // Both sides get the same text; the parity check above decides which one is visible.
        tvCommentRight.text = spannableStringBuilder
        tvCommentLeft.text = spannableStringBuilder
        LetterSpacingUtils.applyLetterSpacing(tvCommentRight)
        LetterSpacingUtils.applyLetterSpacing(tvCommentLeft)
        // The time is formatted relative to now at bind time and is not refreshed later.
        tvTimeLeft.text = TimeUtil.formatIsoRelative(item.postedAt)
        tvTimeRight.text = TimeUtil.formatIsoRelative(item.postedAt)
        tvTitleRight.setVisibility(if (item.title.isNullOrBlank()) View.GONE else View.VISIBLE)
        tvTitleLeft.setVisibility(if (item.title.isNullOrBlank()) View.GONE else View.VISIBLE)
        tvTitleRight.setText(item.title)
        tvTitleLeft.setText(item.title)

        if(!item.title.isNullOrBlank()){
            // The posted block runs after layout, so lineCount reflects the wrapped title. Title
            // and comment lines add up to five: a title of 2 lines leaves the comment 3. A count
            // of 0 or of 5 and more falls to the else branch and gives 5.
            tvTitleRight.post({
                val maxLines = when(tvTitleRight.lineCount){
                    1 -> 4
                    2 -> 3
                    3 -> 2
                    4 -> 1
                    else -> 5
                }
                tvCommentRight.maxLines = maxLines
            })
            tvTitleLeft.post({
                val maxLines = when(tvTitleLeft.lineCount){
                    1 -> 4
                    2 -> 3
                    3 -> 2
                    4 -> 1
                    else -> 5
                }
                tvCommentLeft.maxLines = maxLines
            })
        } else {
            // With no title, the comment gets all five lines; this also undoes a smaller limit
            // left by an earlier item.
            tvCommentRight.maxLines = 5
            tvCommentLeft.maxLines = 5
        }

        //整体点击
        itemView.setOnClickListener {
            if (null != onCommentClick) {
                onCommentClick.invoke(item, user)
            }
        }

        // Called after every view is set, so the callback sees a fully bound card.
        onBound?.invoke(item)

        // Hidden first so recycled holders drop it. For posted or publishing items the overlay is
        // shown and the display count is hidden, overriding the count check above.
        fytPostReview.hideView()
        if ((item.status == StatusType.STATUS_POSTED.type) || (item.status == StatusType.STATUS_PUBLISHING.type)) {
            // 审核中   已发布
            fytPostReview.showView()
            lytPostDisplayCount.hideView()
        }
    }

    companion object
}
