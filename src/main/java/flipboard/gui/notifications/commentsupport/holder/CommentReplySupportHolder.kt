/*
 * Binds a comment-reply notification row: the sender's avatar and name, the user's own comment,
 * the reply to it, the time, a verification icon and an optional decoration icon. The user's
 * comment and the reply are checked for deletion separately, and each is replaced by fixed gray
 * text when deleted. The reply button is hidden only when the reply itself is deleted. Text that
 * is kept is passed through setLinkifiedText so its links become tappable anchors. A tap on the
 * avatar passes the sender's fromUid to its callback, while taps on either text or on the row
 * itself pass the whole item to onItemClick.
 */
package flipboard.gui.notifications.commentsupport.holder

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import com.sina.weibo.sdk.utils.UIUtils
import flipboard.cn.R
import flipboard.model.NotificationCommentSupportResponse
import flipboard.util.LetterSpacingUtils
import flipboard.util.Load
import flipboard.util.TimeUtil
import flipboard.util.buildStyledText
import flipboard.util.extractLinks
import flipboard.util.replaceLinks
import flipboard.util.makeGone
import flipboard.util.makeInvisible
import flipboard.util.makeVisible
import flipboard.util.setPaddingTop
import flipboard.widget.LinkMovementMethodOverride

/**
 * Holds a recycled row view, so each bind resets colors, visibility and listeners that an earlier
 * item may have changed.
 */
class CommentReplySupportHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * All three callbacks are optional; when one is null, the matching tap is still recorded by
     * Tracker but does nothing else.
     */
    fun bind(
        notificationItem: NotificationCommentSupportResponse.Item,
        onItemClick: ((NotificationCommentSupportResponse.Item) -> Unit)?,
        onReplyClick: ((NotificationCommentSupportResponse.Item) -> Unit)?,
        onAvatarClick: ((String) -> Unit)?
    ) {
        val ivHead: ImageView = itemView.findViewById(R.id.iv_head)
        val vAuthentication: ImageView = itemView.findViewById(R.id.v_authentication)
        val tvReply: TextView = itemView.findViewById(R.id.tv_reply)
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val tvDescription: TextView = itemView.findViewById(R.id.tv_description)
        val tvMyComment: TextView = itemView.findViewById(R.id.tv_my_comment)
        val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        val ivFIcon: ImageView = itemView.findViewById(R.id.iv_f_icon)
        val vLine = itemView.findViewById<View>(R.id.v_line)
        val letterSpacingUtils = LetterSpacingUtils
        letterSpacingUtils.applyLetterSpacing(tvDescription)
        letterSpacingUtils.applyLetterSpacing(tvMyComment)
        // The divider and padding follow the same rule as the push rows: no top padding with the
        // divider shown, and 30dp of top padding without it.
        if (notificationItem.isShowLine) {
            vLine.makeVisible()
            itemView.setPaddingTop(0)
        } else {
            vLine.makeGone()
            itemView.setPaddingTop(UIUtils.dip2px(30, itemView.context))
        }
        Load.with(itemView.context).load(notificationItem.avatar).placeholder(R.drawable.avatar_default_rectangle).into(ivHead)
        tvTitle.text = notificationItem.name
        // upperDeleted governs the user's own comment and deleted governs the reply, so a row can
        // show one deleted and the other intact.
        if (notificationItem.upperDeleted) {
            tvMyComment.text = "该评论已删除"
            tvMyComment.setTextColor(itemView.resources.getColor(R.color.color_999999))
        } else {
            // The color is set again in the kept case because a recycled view may still carry the
            // gray color from a deleted item.
            tvMyComment.setTextColor(itemView.resources.getColor(R.color.color_000000))
            setLinkifiedText(notificationItem.text, tvMyComment)
        }
        if (notificationItem.deleted) {
            tvDescription.text = "该评论已删除"
            tvDescription.setTextColor(itemView.resources.getColor(R.color.color_999999))
            // Invisible rather than gone, so the reply button keeps its space in the layout.
            makeInvisible(tvReply)
        } else {
            tvDescription.setTextColor(itemView.resources.getColor(R.color.color_000000))
            setLinkifiedText(notificationItem.reply, tvDescription)
            tvReply.makeVisible()
            tvReply.setOnClickListener {
                Tracker.onClick(it)
                onReplyClick?.invoke(notificationItem)
            }
        }
        tvTime.text = TimeUtil.formatShortTimeAgo(itemView.context, notificationItem.createdDate)
        // The icon is hidden first and then shown only if a later check applies; otherwise a
        // recycled row would keep an earlier item's icon.
        makeInvisible(vAuthentication)
        if (notificationItem.isVip()) {
            vAuthentication.makeVisible()
            vAuthentication.setImageResource(R.drawable.bigv_icon)
        }
        // Because this loop runs after the VIP check, a shown "fpublisher" badge replaces the VIP
        // icon when both apply.
        val badges = notificationItem.badges
        if (badges != null) {
            for(badgesItem in badges) {
                if (badgesItem.id == "fpublisher" && badgesItem.show) {
                    vAuthentication.makeVisible()
                    vAuthentication.setImageResource(R.drawable.publisher_icon)
                }
            }
        }
        // Only the first decoration is displayed; any others are ignored.
        if (notificationItem.decorations.isNotEmpty()) {
            ivFIcon.visibility = View.VISIBLE
            Load.with(itemView.context).load(notificationItem.decorations[0].image).into(ivFIcon)
        } else {
            ivFIcon.visibility = View.GONE
        }
        ivHead.setOnClickListener {
            Tracker.onClick(it)
            onAvatarClick?.invoke(notificationItem.fromUid)
        }
        tvMyComment.setOnClickListener {
            Tracker.onClick(it)
            onItemClick?.invoke(notificationItem)
        }
        tvDescription.setOnClickListener {
            Tracker.onClick(it)
            onItemClick?.invoke(notificationItem)
        }
        itemView.setOnClickListener {
            Tracker.onClick(it)
            onItemClick?.invoke(notificationItem)
        }
    }
    // Replaces every link in the text with a clickable HTML anchor before styling it
    private fun setLinkifiedText(sourceString: String, view: TextView) {
        var html = sourceString
        val urls = extractLinks(sourceString)
        // All links are replaced in one pass, longest first, so no link is replaced again
        // inside an anchor already inserted.
        html = replaceLinks(html, urls) { "<a href='$it'>网页链接</a>" }
        // The numeric arguments are passed through to buildStyledText unchanged.
        view.text = buildStyledText(itemView.context, html, 62f, 15.8f)
        // The link movement method is what makes the inserted anchors respond to taps; without it
        // they would show as plain styled text.
        view.movementMethod = LinkMovementMethod.getInstance()
        view.setOnTouchListener(LinkMovementMethodOverride())
    }
    companion object {
    }
}
