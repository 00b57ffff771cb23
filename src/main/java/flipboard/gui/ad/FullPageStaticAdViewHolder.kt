/*
 * Binds a full-page static image ad: scale type and background by crop or scale mode, the inline
 * image, one or two action buttons inflated into a container, a click that opens the ad's action
 * URL and reports usage, and a dark or light ad mark.
 */
package flipboard.gui.ad

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import butterknife.bindView
import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.gui.FLMediaView
import flipboard.model.FeedItem
import flipboard.model.FlipboardAd
import flipboard.service.Section
import flipboard.util.Load

class FullPageStaticAdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val mediaView: FLMediaView by bindView(R.id.media_view)
    private val adButtonContainer: LinearLayout by bindView(R.id.ad_button_container)
    private val adIcon: ImageView by bindView(R.id.iv_ad_icon)

    fun bind(item: FeedItem, section: Section, ad: FlipboardAd) {
        // An ad that is neither crop nor scale leaves the scale type and background as the
        // previous bind set them.
        if (ad.isCropAd()) {
            mediaView.setScaleType(ImageView.ScaleType.CENTER_CROP)
            mediaView.setBackgroundColor(Color.BLACK)
        } else if (ad.isScaleAd()) {
            mediaView.setScaleType(ImageView.ScaleType.FIT_CENTER)
            mediaView.setBackgroundColor(Color.WHITE)
        }
        // With no inline image nothing is loaded, so the view keeps whatever it held.
        ad.inlineImage?.let {
            Load.with(mediaView.context).load(it).into(mediaView)
        }
        // The container is cleared and button layouts are inflated into it on every bind, so a
        // recycled holder shows only the current ad's buttons. Any count other than 1 or 2 shows no buttons.
        adButtonContainer.removeAllViews()
        when (ad.buttons?.size) {
            1 -> View.inflate(itemView.context, R.layout.single_ad_button, adButtonContainer).let {
                // The inflated layout is wrapped in a throwaway holder only to bind it; the holder
                // itself is not kept.
                SingleAdButtonViewHolder(it).bind(ad.buttons.first())
            }
            2 -> View.inflate(itemView.context, R.layout.double_ad_buttons, adButtonContainer).let {
                DoubleAdButtonsViewHolder(it).bind(ad.buttons.first(), ad.buttons[1])
            }
        }

        itemView.setOnClickListener {
            DeepLinkRouter.openActionURL(ad.actionURL)
            ad.submitClickUsage(section)
        }
        // Only "dark" and "light" show a mark, each with its own drawable; null or any other style
        // hides it.
        when (item.ad_icon_style) {
            "dark" -> {
                adIcon.visibility = View.VISIBLE
                adIcon.setImageResource(R.drawable.ad_icon)
            }
            "light" -> {
                adIcon.visibility = View.VISIBLE
                adIcon.setImageResource(R.drawable.ad_icon_light)
            }
            else -> {
                adIcon.visibility = View.GONE
            }
        }
    }

}
