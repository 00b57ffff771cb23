/*
 * Binds one row of the notification list to one of four push categories chosen by the item's type
 * string: article, system, like or follow. Each category sets its own icon, title and row click
 * handler, and the system, like and follow categories also show an unread badge read from shared
 * preferences under a key for that category. Tapping a badged row hides the badge first and then
 * calls the matching callback. The divider, top padding, content text and time label depend on
 * flags of the item rather than on its type.
 */
package flipboard.gui.notifications.commentsupport.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import com.sina.weibo.sdk.utils.UIUtils
import flipboard.cn.R
import flipboard.model.NotificationCommentSupportResponse
import flipboard.util.LetterSpacingUtils
import flipboard.util.SharePreferencesUtils
import flipboard.util.TimeUtil
import flipboard.util.makeGone
import flipboard.util.makeVisible
import flipboard.util.setPaddingTop

/**
 * Holds a recycled row view, so every bind must set every view it uses again.
 */
class ArticleSystemPushHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Views are looked up on each call, and only the callback that matches the item's type is
     * wired to the row, so the other three are ignored for that item.
     */
    fun bind(
        notificationItem: NotificationCommentSupportResponse.Item,
        onItemClick: (() -> Unit)?,
        onSystemClick: (() -> Unit)?,
        onLikeClick: (() -> Unit)?,
        onFollowClick: (() -> Unit)?
    ) {
        val ivHead: ImageView = itemView.findViewById(R.id.iv_head)
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val tvContent: TextView = itemView.findViewById(R.id.tv_content)
        val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        val tvNotificationNum: TextView = itemView.findViewById(R.id.tv_notification_num)
        val letterSpacingUtils = LetterSpacingUtils
        letterSpacingUtils.applyLetterSpacing(tvContent)
        val vLine = itemView.findViewById<View>(R.id.v_line)

        // With the divider shown the row has no top padding; without it the row gets 30dp of top
        // padding, converted to pixels for the device density.
        if (notificationItem.isShowLine) {
            vLine.makeVisible()
            itemView.setPaddingTop(0)
        } else {
            vLine.makeGone()
            itemView.setPaddingTop(UIUtils.dip2px(30, itemView.context))
        }

        // If the type matches none of the four strings, no branch runs, so the icon, title, badge
        // and click listener keep whatever an earlier bind on this recycled view set.
        when (notificationItem.type) {
            "item" -> {
                // Article rows never show a badge, so it is hidden directly rather than through
                // updateBadgeCount.
                tvNotificationNum.visibility = View.GONE
                ivHead.setImageResource(R.drawable.push_article)
                tvTitle.text = itemView.context.resources.getText(R.string.push_article)
                itemView.setOnClickListener {
                    Tracker.onClick(it)
                    onItemClick?.invoke()
                }
            }
            "system" -> {
                // A missing preference reads as 0, which hides the badge.
                updateBadgeCount(
                    tvNotificationNum,
                    SharePreferencesUtils.getInt(itemView.context, "key_push_system_num", 0)
                )
                ivHead.setImageResource(R.drawable.push_system)
                tvTitle.text = itemView.context.resources.getText(R.string.push_system)
                itemView.setOnClickListener {
                    Tracker.onClick(it)
                    // Only the badge view is cleared here; the count stored in preferences is not
                    // written by this holder.
                    updateBadgeCount(tvNotificationNum, 0)
                    onSystemClick?.invoke()
                }
            }
            "like" -> {
                updateBadgeCount(
                    tvNotificationNum,
                    SharePreferencesUtils.getInt(itemView.context, "key_push_like_num", 0)
                )
                ivHead.setImageResource(R.drawable.push_like)
                tvTitle.text = itemView.context.resources.getText(R.string.push_like)
                itemView.setOnClickListener {
                    Tracker.onClick(it)
                    updateBadgeCount(tvNotificationNum, 0)
                    onLikeClick?.invoke()
                }
            }
            "followed" -> {
                updateBadgeCount(
                    tvNotificationNum,
                    SharePreferencesUtils.getInt(itemView.context, "key_push_follow_num", 0)
                )
                ivHead.setImageResource(R.drawable.push_follow)
                tvTitle.text = itemView.context.resources.getText(R.string.push_follow)
                itemView.setOnClickListener {
                    Tracker.onClick(it)
                    updateBadgeCount(tvNotificationNum, 0)
                    onFollowClick?.invoke()
                }
            }
        }
        // Items flagged isNoArticleSystem show their text and a fixed time label; other items show
        // their title and a relative time computed from createdDate.
        tvContent.text = if (notificationItem.isNoArticleSystem) notificationItem.text else notificationItem.title
        if (notificationItem.isNoArticleSystem) {
            tvTime.text = "刚刚"
        } else {
            tvTime.text = TimeUtil.formatShortTimeAgo(itemView.context, notificationItem.createdDate)
        }
    }

    // Shows the unread count, capped at "99+", and hides the badge when there is none
    private fun updateBadgeCount(view: TextView, count: Int) {
        // Worked values: 0 or any negative count hides the badge, 42 shows "42", 99 shows "99",
        // and 100 or 250 shows "99+".
        if (count <= 0) {
            view.visibility = View.GONE
        } else if (count < 100) {
            view.visibility = View.VISIBLE
            view.text = count.toString()
        } else {
            view.visibility = View.VISIBLE
            view.text = "99+"
        }
    }

    companion object {
    }
}
