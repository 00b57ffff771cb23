/*
 * Binds a feed item row that has no cover image: a byline, a title, and a description shown only
 * when present. Tapping the row or the read-original area opens the same feed item through
 * DeepLinkRouter with the source subscribe. The title, inline image and excerpt are passed as
 * extras.
 */
package flipboard.gui.followings.viewHolder

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import butterknife.bindView
import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.gui.FLTextView
import flipboard.model.FeedItem
import flipboard.util.TimeUtil
import flipboard.util.hide
import flipboard.util.show

class NoImageCoverItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val tvOriginalTime: FLTextView by bindView(R.id.tv_original_time)
    private val tvOriginalTitle: FLTextView by bindView(R.id.tv_original_title)
    private val tvOriginalDesc: TextView by bindView(R.id.tv_original_desc)
    private val lytReadOriginal: View by bindView(R.id.lyt_read_original)

    @SuppressLint("SetTextI18n")
    fun bind(feedItem: FeedItem) {
        // The byline is the author name, a middle dot, then the creation time as formatted by
        // TimeUtil.formatRelativeSeconds.
        tvOriginalTime.text = feedItem.authorDisplayName + "·" + TimeUtil.formatRelativeSeconds(feedItem.dateCreated, false)
        tvOriginalTitle.text = feedItem.title
        // TextUtils.isEmpty treats null and "" alike, so both hide the description. A recycled row
        // shows it again when text exists.
        if (TextUtils.isEmpty(feedItem.description)) {
            hide(tvOriginalDesc)
        } else {
            tvOriginalDesc.text = feedItem.description
            show(tvOriginalDesc)
        }
        itemView.setOnClickListener {
            val args = Bundle()
            args.putString("extra.title", feedItem.title)
            args.putParcelable("extra.inline.image", feedItem.inlineImage)
            args.putString("extra.excerpt", feedItem.excerptText)
            DeepLinkRouter.instance.openFeedItem(feedItem.id, feedItem.type, feedItem.sourceURL, "subscribe", args)
        }
        // The read-original area gets its own listener with the same arguments, so tapping it acts
        // like tapping the row.
        lytReadOriginal.setOnClickListener {
            val args = Bundle()
            args.putString("extra.title", feedItem.title)
            args.putParcelable("extra.inline.image", feedItem.inlineImage)
            args.putString("extra.excerpt", feedItem.excerptText)
            DeepLinkRouter.instance.openFeedItem(feedItem.id, feedItem.type, feedItem.sourceURL, "subscribe", args)
        }
    }

}
