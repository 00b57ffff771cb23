/*
 * Fills a pinned hashtag card from one response item: a title, a participant and post count line,
 * up to three preview images, and a strip of at most eight circular avatars. Each bind looks its
 * views up again and overwrites every view it touches. It also clears whatever the new item lacks,
 * so a recycled holder keeps nothing from its earlier item. Tapping the card layout tracks the
 * click, opens the item's deep link and logs a pin card entry.
 */
package flipboard.gui.circle.holder

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.gui.view.avaterautoscrollview.AvatarAutoScrollView
import flipboard.io.GlideApp
import flipboard.model.ActionURL
import flipboard.model.HashtagStatusesResponse
import flipboard.util.GlideCircleTransform
import flipboard.util.Load
import flipboard.util.UsageEventUtils
import flipboard.util.isNotEmptyList

import com.bytedance.applog.tracker.Tracker

class StickySharptagHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(item: HashtagStatusesResponse.Item) {
        val titleText = itemView.findViewById<TextView>(R.id.tv_title)
        val numberText = itemView.findViewById<TextView>(R.id.tv_number)
        val stickyLayout = itemView.findViewById<LinearLayout>(R.id.lyt_sticky_sharptag)

        val icon1 = itemView.findViewById<ImageView>(R.id.iv_sharptag_icon_1)
        val icon2 = itemView.findViewById<ImageView>(R.id.iv_sharptag_icon_2)
        val icon3 = itemView.findViewById<ImageView>(R.id.iv_sharptag_icon_3)
        val avatarScrollView = itemView.findViewById<AvatarAutoScrollView>(R.id.avatar_scroll_view)

        titleText.setText(item.title)
        // Both counts go into a fixed template, so userCount 12 and postCount 30 give "12参与 ·
        // 30条想法".
        numberText.setText("${item.userCount.toString()}参与 · ${item.postCount.toString()}条想法")
        // The listener is replaced on every bind and captures this item, so a tap always routes to
        // the current item's deep link and title.
        stickyLayout.setOnClickListener {
            Tracker.onClick(it)
            DeepLinkRouter.openActionURL(ActionURL(item.deepLink, "", ""))
            UsageEventUtils.logPinCardEnter(item.title)
        }
        val images = item.images
        // Icons beyond the image count are cleared, so a recycled holder does not keep
        // pictures from its previous item.
        if (images.isNotEmptyList()) {
            Load.with(itemView.context).load(images[0]).placeholder(R.color.lightgray_background).into(icon1)
            if (images.size > 1) {
                Load.with(itemView.context).load(images[1]).placeholder(R.color.lightgray_background).into(icon2)
            } else {
                clearIcon(icon2)
            }
            if (images.size > 2) {
                Load.with(itemView.context).load(images[2]).placeholder(R.color.lightgray_background).into(icon3)
            } else {
                clearIcon(icon3)
            }
        } else {
            clearIcon(icon1)
            clearIcon(icon2)
            clearIcon(icon3)
        }
        // The avatar views are rebuilt from scratch each time; without this removal, each bind
        // would append its avatars after the previous ones.
        avatarScrollView.removeAllViews()
        if (item.avatars.isNotEmptyList()) {
            // Caps the strip at eight: an item with 5 avatars shows all 5, and one with 12 shows
            // only the first 8.
            val count = if (8 > item.avatars.size) item.avatars.size else 8
            for (i in 0 until count) {
                val iconUrl = item.avatars[i]
                val imageView = View.inflate(itemView.context, R.layout.layout_head, null)
                val icon: ImageView = imageView.findViewById(R.id.iv_head)
                GlideApp.with(itemView.context).load(iconUrl).placeholder(R.drawable.avatar_default).transform(
                    GlideCircleTransform(3, Color.WHITE)
                ).into(icon)
                avatarScrollView.addView(imageView)
            }
        }
    }

    /**
     * Glide's clear drops any request tracked for this view and releases its resource. The
     * drawable is then set to null so the icon shows blank.
     */
    private fun clearIcon(icon: ImageView) {
        GlideApp.with(itemView.context).clear(icon)
        icon.setImageDrawable(null)
    }

    companion object
}
