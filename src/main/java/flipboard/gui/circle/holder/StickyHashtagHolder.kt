/*
 * Binds a pinned hashtag card. It shows a title and a line made from flMemberCount and
 * statuesCount. A click opens the circle by hashtagId and logs the title. The card also shows up
 * to three preview images and a scrolling row of at most eight circular avatars. Image slots and
 * avatar views are cleared at the start of each bind, so a recycled card does not keep pictures
 * from its previous item.
 */
package flipboard.gui.circle.holder

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.gui.view.avaterautoscrollview.AvatarAutoScrollView
import flipboard.io.GlideApp
import flipboard.model.HashtagStatusesResponse
import flipboard.util.ActivityUtil
import flipboard.util.GlideCircleTransform
import flipboard.util.Load
import flipboard.util.UsageEventUtils
import flipboard.util.isNotNullOrEmpty

class StickyHashtagHolder(itemView: View):RecyclerView.ViewHolder(itemView) {

    fun bind(item: HashtagStatusesResponse.Item) {
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
        val tvJoinNumber = itemView.findViewById<TextView>(R.id.tv_number)
        val cStickyHashtag = itemView.findViewById<LinearLayout>(R.id.lyt_sticky_hashtag)
        val ivIcon1 = itemView.findViewById<ImageView>(R.id.iv_hashtag_icon_1)
        val ivIcon2 = itemView.findViewById<ImageView>(R.id.iv_hashtag_icon_2)
        val ivIcon3 = itemView.findViewById<ImageView>(R.id.iv_hashtag_icon_3)
        val avatarScrollView = itemView.findViewById<AvatarAutoScrollView>(R.id.avatar_scroll_view)

        tvTitle.text = item.title
        // Both counts go into one text line, member count first.
        tvJoinNumber.text = "${item.flMemberCount}参与 · ${item.statuesCount}条想法"

        // The listener is replaced on each bind, so the click always opens the circle of the item
        // bound last.
        cStickyHashtag.setOnClickListener {
            ActivityUtil.openCircleById(itemView.context, item.hashtagId, "sticky_circle")
            UsageEventUtils.logPinCardEnter(item.title)
        }

        // Images fill the three icon slots in order; slots beyond the list size are cleared.
        GlideApp.with(itemView.context).clear(ivIcon1)
        GlideApp.with(itemView.context).clear(ivIcon2)
        GlideApp.with(itemView.context).clear(ivIcon3)
        // For example, with two images slots 1 and 2 load and slot 3 stays cleared. With five
        // images, only the first three are used.
        if (item.images.isNotNullOrEmpty()) {
            Load.with(itemView.context).load(item.images[0]).placeholder(R.color.lightgray_background).into(ivIcon1)
            if (item.images.size > 1) {
                Load.with(itemView.context).load(item.images[1]).placeholder(R.color.lightgray_background).into(ivIcon2)
            }
            if (item.images.size > 2) {
                Load.with(itemView.context).load(item.images[2]).placeholder(R.color.lightgray_background).into(ivIcon3)
            }
        }

        // Earlier avatar views are removed first, so rebinding does not add to the previous item's
        // row.
        avatarScrollView.removeAllViews()
        if (item.avatars.isNotNullOrEmpty()) {
            // Caps the row at eight: 12 avatars give 8 views, while 3 avatars give 3.
            var maxSize = if (item.avatars.size < 8) item.avatars.size else 8
            for (i in 0 until maxSize) {
                val avatarUrl = item.avatars[i]
                // Each avatar gets its own layout_head view inflated with no parent. addView then
                // attaches it to the scroll view.
                val view = View.inflate(itemView.context, R.layout.layout_head, null)
                val ivHead = view.findViewById(R.id.iv_head) as ImageView

                // The default avatar drawable shows until the circular image is loaded.
                GlideApp.with(itemView.context).load(avatarUrl).placeholder(R.drawable.avatar_default).transform(GlideCircleTransform(3, Color.WHITE)).into(ivHead!!)
                avatarScrollView?.addView(view)
            }
        }
    }

    companion object
}
