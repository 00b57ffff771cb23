/*
 * Binds a feed item into a related-item row: the title in bold, the author text loaded
 * asynchronously, an optional relative creation date, an underline sized to the author text, a tap
 * on the author area that opens the item's section, and an ad mark picked by the item's icon
 * style. The optional views may be absent from a given layout, so every use of them is
 * null-guarded. The image subclass runs this bind first and then loads its picture.
 */
package flipboard.gui

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import butterknife.bindOptionalView
import butterknife.bindView
import com.bytedance.applog.tracker.Tracker
import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.gui.section.ItemActionBar
import flipboard.model.FeedItem
import flipboard.model.sourceText
import flipboard.service.FlipboardManager
import flipboard.util.dpToPx
import flipboard.util.setSize
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

open class RelatedBaseItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleView by bindView<TextView>(R.id.title)
    val authorView by bindView<TextView>(R.id.author)
    val dateCreatedView by bindOptionalView<TextView>(R.id.date_created)
    val authorUnderLineView by bindOptionalView<View>(R.id.author_underline)
    val authorContainerView by bindOptionalView<View>(R.id.author_container)
    val adMarkIcon by bindOptionalView<ImageView>(R.id.ad_mark)
    /**
     * Holds the pending source-text load so that rebinding a recycled holder cancels the previous
     * item's load first; without that, a slow result for the old item could overwrite the author
     * text of the new one.
     */
    private var sourceTextSubscription: Subscription? = null

    open fun bind(feedItem: FeedItem) {
        titleView.text = feedItem.title
        titleView.typeface = FlipboardManager.instance.boldTypeface
        // The source text arrives asynchronously; results are delivered on the main thread so the
        // view can be updated, and errors are printed and clear the author text.
        sourceTextSubscription?.unsubscribe()
        sourceTextSubscription = feedItem.sourceText().observeOn(AndroidSchedulers.mainThread()).subscribe({
            authorView.text = it
        }, {
            it.printStackTrace()
            authorView.text = null
        })
        // Scales dateCreated by 1000 before formatting, e.g. 1600000000 becomes 1600000000000.
        dateCreatedView?.text = ItemActionBar.formatRelativeTime(itemView.context, feedItem.dateCreated * 1000)
        // Posted to the view's message queue so authorView.width is read after the pending layout
        // pass rather than as 0; returns early when the layout has no underline, otherwise gives
        // it the author text's width and a height of 1 dp.
        authorView.post {
            setSize(authorUnderLineView ?: return@post, authorView.width, authorView.context.dpToPx(1f))
            authorUnderLineView?.setBackgroundColor(Color.parseColor("#DDDDDD"))
        }
        // The listener captures this feedItem and is set again on every bind, so a recycled row
        // opens the section of the item it now shows; nothing happens when the item has no
        // openable section link or that link has no remoteid.
        authorContainerView?.setOnClickListener { view ->
            Tracker.onClick(view)
            feedItem.getOpenableSectionLink()?.remoteid?.also { remoteId ->
                DeepLinkRouter.openRemoteSection(remoteId, "readmore")
            }
        }
        // Only the exact styles "light" and "dark" show the mark; any other value, null included,
        // hides it, which also clears a mark left visible by an earlier item.
        when (feedItem.ad_icon_style) {
            "light" -> {
                adMarkIcon?.visibility = View.VISIBLE
                adMarkIcon?.setImageResource(R.drawable.ad_icon_light)
            }
            "dark" -> {
                adMarkIcon?.visibility = View.VISIBLE
                adMarkIcon?.setImageResource(R.drawable.ad_icon)
            }
            else -> {
                adMarkIcon?.visibility = View.GONE
            }
        }
    }
}
