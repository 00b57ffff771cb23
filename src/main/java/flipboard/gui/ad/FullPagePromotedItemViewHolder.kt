/*
 * Fills a full-page promoted-item row from a FlipboardAd. bind sets the title and excerpt, then
 * posts image sizing until after layout so the media view's width is known. It also makes the
 * whole row record a click for the section and open the ad's action URL, and shows or hides the
 * promoted mark.
 */
package flipboard.gui.ad

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import butterknife.bindView
import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.gui.FLMediaView
import flipboard.model.FlipboardAd
import flipboard.service.Section
import flipboard.util.Load
import flipboard.util.setViewSize

class FullPagePromotedItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val mediaView: FLMediaView by bindView(R.id.media_view)

    private val titleView: TextView by bindView(R.id.title)

    private val excerptView: TextView by bindView(R.id.excerpt)

    private val adIcon: TextView by bindView(R.id.promoted_mark)

    fun bind(section: Section, ad: FlipboardAd) {
        titleView.text = ad.title
        excerptView.text = ad.excerpt
        // Posting defers this until the view has been laid out; before that, mediaView.width can
        // still be zero.
        mediaView.post {
            val inlineImage = ad.inlineImage
            if (inlineImage != null) {
                // Height that keeps the image's aspect ratio at the view's width: a 800x600
                // original in a 1080-wide view gives 600*1080/800 = 810.
                val i = inlineImage.original_height * mediaView.width / inlineImage.original_width
                mediaView.setViewSize(mediaView.width, i)
                Load.with(mediaView.context)
                        .load(inlineImage)
                        .into(mediaView)
            }
        }

        // The click usage is submitted before routing, the reverse of the order in the video
        // holder.
        itemView.setOnClickListener {
            ad.submitClickUsage(section)
            DeepLinkRouter.instance.openActionURL(ad.actionURL)
        }

        // A null style hides the mark, and a non-empty style shows it. A non-null but empty style
        // leaves its visibility unchanged.
        if (ad.ad_icon_style != null) {
            if (!TextUtils.isEmpty(ad.ad_icon_style)) {
                adIcon.visibility = View.VISIBLE
            }
        } else {
            adIcon.visibility = View.GONE
        }
    }

}
