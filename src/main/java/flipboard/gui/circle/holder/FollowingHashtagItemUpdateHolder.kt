/*
 * Fills the richer followed-hashtag row. On top of the title, counter, logo and four cover slots,
 * it shows a description line and a "new" badge. A tap resets the counter and opens the hashtag's
 * circle feed. All views are rewritten on each bind, so a recycled row keeps nothing from its
 * previous item.
 */
package flipboard.gui.circle.holder

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import flipboard.cn.R
import flipboard.model.HashtagStatusesResponse
import flipboard.util.ActivityUtil
import flipboard.util.Load
import flipboard.util.isNotNullOrEmpty

internal class FollowingHashtagItemUpdateHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(item: HashtagStatusesResponse.ItemX) {
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
        val tvDescription = itemView.findViewById<TextView>(R.id.tv_description)
        val tvTagNew = itemView.findViewById<TextView>(R.id.tv_tag_new)
        val tvUpdateNumber = itemView.findViewById<TextView>(R.id.tv_update_number)
        val linearHashtag = itemView.findViewById<LinearLayout>(R.id.lyt_hashtag)
        val hashtagIcon1 = itemView.findViewById<ImageView>(R.id.iv_hashtag_icon_1)
        val hashtagIcon2 = itemView.findViewById<ImageView>(R.id.iv_hashtag_icon_2)
        val hashtagIcon3 = itemView.findViewById<ImageView>(R.id.iv_hashtag_icon_3)
        val hashtagIcon4 = itemView.findViewById<ImageView>(R.id.iv_hashtag_icon_4)
        val hashtagIcon = itemView.findViewById<ImageView>(R.id.iv_hashtag_icon)
        tvTitle.text = item.displayName
        tvDescription.text = item.description
        // GONE removes the badge from the layout, so it takes no space when isShowPublicationBadge
        // is false. Setting it on every bind stops a recycled row from keeping an old badge.
        tvTagNew.visibility = if (item.isShowPublicationBadge) View.VISIBLE else View.GONE
        // A positive unread count is shown in black and capped at "99+", so 120 shows "99+条更新". A
        // count of 0 falls back to statusCount in light gray.
        if (item.unreadCount > 0) {
            if (item.unreadCount > 99) {
                tvUpdateNumber.text = "99+条更新"
            } else {
                tvUpdateNumber.text = item.unreadCount.toString() + "条更新"
            }
            tvUpdateNumber.setTextColor(Color.BLACK)
        } else {
            tvUpdateNumber.text = item.statusCount.toString() + "条想法"
            tvUpdateNumber.setTextColor(Color.LTGRAY)
        }
        Load.with(itemView.context).load(item.logoImage).into(hashtagIcon)
        // The counter is reset to the post count in light gray before navigating. A null hashtagId
        // becomes an empty string.
        linearHashtag.setOnClickListener { view ->
            Tracker.onClick(view)
            tvUpdateNumber.text = item.statusCount.toString() + "条想法"
            tvUpdateNumber.setTextColor(Color.LTGRAY)
            ActivityUtil.openCircleById(itemView.context, item.hashtagId ?: "", "circlefeed")
        }
        // The slots are painted with the light gray background color rather than cleared. With one
        // cover, slots 2 to 4 stay gray instead of blank.
        hashtagIcon1.setImageResource(R.color.lightgray_background)
        hashtagIcon2.setImageResource(R.color.lightgray_background)
        hashtagIcon3.setImageResource(R.color.lightgray_background)
        hashtagIcon4.setImageResource(R.color.lightgray_background)
        // Covers fill the slots in order. The return only skips the fourth load when there are
        // three covers or fewer, since nothing follows it in bind.
        if (isNotNullOrEmpty(item.coverImages)) {
            Load.with(itemView.context).load(item.coverImages[0]).placeholder(R.color.lightgray_background).into(hashtagIcon1)
            if (item.coverImages.size > 1) {
                Load.with(itemView.context).load(item.coverImages[1]).placeholder(R.color.lightgray_background).into(hashtagIcon2)
            }
            if (item.coverImages.size > 2) {
                Load.with(itemView.context).load(item.coverImages[2]).placeholder(R.color.lightgray_background).into(hashtagIcon3)
            }
            if (item.coverImages.size <= 3) {
                return
            }
            Load.with(itemView.context).load(item.coverImages[3]).placeholder(R.color.lightgray_background).into(hashtagIcon4)
        }
    }

    companion object
}
