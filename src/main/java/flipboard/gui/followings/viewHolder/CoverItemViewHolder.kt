/*
 * Fills a cover card for one feed item with its image, title, relative creation time and source
 * author, and taps open the item or its source section. The time is formatted on a computation
 * thread, and the source link arrives through an observable. Both results are applied on the main
 * thread once they arrive, after bind has returned.
 */
package flipboard.gui.followings.viewHolder

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import butterknife.bindView

import com.bytedance.applog.tracker.Tracker

import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.gui.FLMediaView
import flipboard.gui.section.ItemActionBar
import flipboard.model.FeedItem
import flipboard.model.sourceSectionLink
import flipboard.util.Load
import flipboard.util.hide
import flipboard.util.resize
import flipboard.util.show

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CoverItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

    private val imageView: FLMediaView by bindView(R.id.cover_item_image)
    private val titleView: TextView by bindView(R.id.cover_item_title)
    private val authorTextView: TextView by bindView(R.id.item_action_bar_author_name)
    private val dateCreateView: TextView by bindView(R.id.item_action_bar_date_created)
    private val seperatorDotView: View by bindView(R.id.seperator_dot)
    private val underlineView: View by bindView(R.id.author_underline)

    fun bind(feedItem: FeedItem) {
        // The image is loaded only when the item has one.
        feedItem.image?.also {
            Load.with(imageView.context).loadImage(it).intoMediaView(imageView)
        }
        titleView.text = feedItem.title
        itemView.setOnClickListener {
            Tracker.onClick(it)
            val args = Bundle().apply {
                // Falls back to an empty remote id when the item has no section links.
                putString("extra.remoteid", feedItem.sectionLinks?.firstOrNull()?.remoteid ?: "")
                putString("extra.title", feedItem.title)
                putParcelable("extra.inline.image", feedItem.inlineImage)
                putString("extra.excerpt", feedItem.excerptText)
            }
            DeepLinkRouter.instance.openFeedItem(feedItem.id, feedItem.type, feedItem.sourceURL, "subscribe", args)
        }

        Observable.just(feedItem.dateCreated).map {
            // dateCreated is multiplied by 1000 before formatting, so a value of 60 reaches the
            // formatter as 60000.
            ItemActionBar.formatRelativeTime(dateCreateView.context, it * 1000)
        }.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            dateCreateView.text = it
        }, {
            it.printStackTrace()
        })

        feedItem.sourceSectionLink(true).observeOn(AndroidSchedulers.mainThread()).subscribe({
            // A blank or missing title hides the author name and its separator dot.
            if (it?.title.isNullOrBlank().not()) {
                authorTextView.text = it?.title
                authorTextView.show()
            } else {
                seperatorDotView.hide()
                authorTextView.hide()
            }

            val remoteid = it?.remoteid
            if (remoteid.isNullOrBlank().not()) {
                authorTextView.setOnClickListener { view ->
                    Tracker.onClick(view)
                    // The non-blank check above means remoteid is non-null here, so the !! does
                    // not throw.
                    DeepLinkRouter.instance.openRemoteSection(remoteid!!, "")
                }
                // Posted so the author view has been laid out and has a measured width; read any
                // earlier, the width could be 0.
                underlineView.post {
                    underlineView.resize(authorTextView.width, underlineView.height)
                }
                underlineView.show()
            } else {
                underlineView.hide()
            }

        }, {
            // On failure the whole author row is hidden.
            it.printStackTrace()
            authorTextView.hide()
            seperatorDotView.hide()
            underlineView.hide()
        })
    }

}
