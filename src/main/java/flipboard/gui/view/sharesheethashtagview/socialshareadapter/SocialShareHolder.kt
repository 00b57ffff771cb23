/*
 * Inflates the share-channel cell and fills its title and icon from a SocialShareItem, whose
 * iconResId is used as a drawable resource id. A tap reports the item's shareTarget to the
 * callback. As in the hashtag cells, only position 0 gets a 16 dp left inset.
 */
package flipboard.gui.view.sharesheethashtagview.socialshareadapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R
import flipboard.gui.view.sharesheethashtagview.data.ShareData.SocialShareItem
import flipboard.toolbox.AndroidUtil
import flipboard.util.setLeftMargin

/**
 * 分享的话题页-分享的渠的ViewHolder
 *
 */

class SocialShareHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        fun createViewHolder(context: Context): RecyclerView.ViewHolder {
            val view = View.inflate(context, R.layout.holder_social_share, null)
            return SocialShareHolder(view)
        }
    }

    fun onBindViewHolder(position: Int, item: SocialShareItem, onClick: ((String) -> Unit)?) {
        val itemTitle = itemView.findViewById<TextView>(R.id.item_title)
        val itemIcon = itemView.findViewById<ImageView>(R.id.item_icon)
        val llHashtagRoot = itemView.findViewById<View>(R.id.ll_root)
        itemTitle.text = item.title
        itemIcon.setImageResource(item.iconResId)
        // Replacing the listener on each bind keeps a recycled view tied to its current channel;
        // Tracker.onClick logs the click first.
        itemView.setOnClickListener {
            Tracker.onClick(it)
            // When shareTarget is null the click is still logged, but the callback is skipped.
            item.shareTarget?.let { onClick?.invoke(it) }
        }
        // The margin is set in both branches, so a reused view that once sat at position 0 loses
        // its inset at any other position.
        if (position == 0) {
            llHashtagRoot.setLeftMargin(AndroidUtil.dpToPx(itemView.context, 16f))
        } else {
            llHashtagRoot.setLeftMargin(0)
        }
    }

}
