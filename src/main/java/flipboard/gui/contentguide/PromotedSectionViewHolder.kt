package flipboard.gui.contentguide

import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.gui.FLMediaView
import flipboard.model.CollectionGroup
import flipboard.service.FLAdManager
import flipboard.util.Load

class PromotedSectionViewHolder(itemView: View): CollectionSectionViewHolder(itemView) {
    private val promotedImage: FLMediaView = itemView.findViewById(R.id.promoted_image)
    private val adMarkView: ImageView = itemView.findViewById(R.id.ad_mark)
    /**
     * Overrides the parent's value so that promoted clicks are reported under their own source.
     */
    override val navFrom = "cg_promoted"

    override fun bind(data: Any) {
        super.bind(data)

        if (data is CollectionGroup) {
            // Size the image from the group's aspect ratio once the view has its width
            promotedImage.post {
                // Width 300 with aspect ratio 1.5 gives height 200; a ratio of 0 makes the
                // division infinite.
                val height = promotedImage.width / data.aspectRatio
                promotedImage.layoutParams.height = height.toInt()

                Load.with(promotedImage.context)
                        .load(data.imageURL)
                        .placeholder(R.color.lightgray_background)
                        .intoMediaView(promotedImage)
            }

            // Opens the link first, then reports the click tracking URLs.
            itemView.setOnClickListener {
                DeepLinkRouter.openActionURL(data.actionURL, navFrom, null)

                FLAdManager.notifyTrackingUrls(data.getClickTrackingUrls())
            }

            val actionText = data.actionText

            // A null or empty action text hides the button and the hint, so no stale hint stays on
            // a reused view.
            if (TextUtils.isEmpty(actionText)) {
                sectionActionText.text = ""
                sectionActionButton.visibility = View.GONE
                hintView.visibility = View.GONE
            } else {
                sectionActionText.text = actionText
                sectionActionButton.visibility = View.VISIBLE
            }

            // Any style other than "dark" or "light", null included, hides the ad mark.
            when (data.ad_icon_style) {
                "dark" -> {
                    adMarkView.visibility = View.VISIBLE
                    adMarkView.setImageResource(R.drawable.ad_icon)
                }
                "light" -> {
                    adMarkView.visibility = View.VISIBLE
                    adMarkView.setImageResource(R.drawable.ad_icon_light)
                }
                else -> {
                    adMarkView.visibility = View.GONE
                }
            }
        }
    }
}
