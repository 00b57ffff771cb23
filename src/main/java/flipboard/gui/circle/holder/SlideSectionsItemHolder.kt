/*
 * Fills one slide-section card: a header with a title, an optional icon and a colored bar, then up
 * to two entry slots taken from data.items. Each slot has an image, an icon, a title, an activity
 * tag, a subtitle and its own click that opens the entry's actionURL. The whole card opens
 * data.deepLink when there is one. Most views are set or hidden on each bind, so a recycled card
 * does not keep older content. When isNotNullOrEmpty fails for data.items, the slot views and
 * their listeners are left as they were.
 */
package flipboard.gui.circle.holder

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.model.HashtagStatusesResponse
import flipboard.util.ImageLoadUtil
import flipboard.util.Load
import flipboard.util.UsageEventUtils
import flipboard.util.gone
import flipboard.util.isNotNullOrEmpty

internal class SlideSectionsItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(data: HashtagStatusesResponse.ItemX) {
        val viewSharpTag1 = itemView.findViewById<View>(R.id.view_sharp_tag)
        val viewSharpTag2 = itemView.findViewById<View>(R.id.view_sharp_tag2)
        val ivSlideSectionsTips = itemView.findViewById<ImageView>(R.id.iv_slide_sections_icon)
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
        val viewTitleBg = itemView.findViewById<View>(R.id.view_title_bg)
        val ivArrow = itemView.findViewById<ImageView>(R.id.iv_right_arrow)

        val ivSharpTagImg = itemView.findViewById<ImageView>(R.id.iv_sharptag_img)
        val ivSharpTagIcon = itemView.findViewById<ImageView>(R.id.iv_sharptag_icon)
        val tvSharpTagTitle = itemView.findViewById<TextView>(R.id.tv_sharptag_title)
        val tvActivityTag = itemView.findViewById<TextView>(R.id.tv_activity_tag)
        val tvNumber = itemView.findViewById<TextView>(R.id.tv_number)

        val ivSharpTagImg2 = itemView.findViewById<ImageView>(R.id.iv_sharptag_img2)
        val ivSharpTagIcon2 = itemView.findViewById<ImageView>(R.id.iv_sharptag_icon2)
        val tvSharpTagTitle2 = itemView.findViewById<TextView>(R.id.tv_sharptag_title2)
        val tvActivityTag2 = itemView.findViewById<TextView>(R.id.tv_activity_tag2)
        val tvNumber2 = itemView.findViewById<TextView>(R.id.tv_number2)

        tvTitle.text = data.title

        if (!data.iconURL.isNullOrBlank()) {
            ivSlideSectionsTips.visibility = View.VISIBLE
            Load.with(itemView.context).load(data.iconURL).into(ivSlideSectionsTips)
        } else {
            ivSlideSectionsTips.visibility = View.GONE
        }

        // With underline on, the bar takes underlineColor's text through Color.parseColor. That
        // call accepts forms such as #RRGGBB and throws IllegalArgumentException for text it does
        // not know. A blank color leaves the bar's earlier background. With underline off, a fixed
        // gray resource is used.
        if (data.underline) {
            if (data.underlineColor.toString().isNotBlank()) {
                viewTitleBg.setBackgroundColor(Color.parseColor(data.underlineColor.toString()))
            }
        } else {
            viewTitleBg.setBackgroundColor(itemView.context.resources.getColor(R.color.color_30888888))
        }

        if (data.items.isNotNullOrEmpty()){
            // getOrNull yields null when there is no entry, and isNullOrBlank treats null as
            // blank, so the view is hidden.
            if (!data.items.getOrNull(0)?.imageURL.isNullOrBlank()) {
                ivSharpTagImg.visibility = View.VISIBLE
                ImageLoadUtil.loadRoundedImage(itemView.context, data.items.getOrNull(0)?.imageURL, ivSharpTagImg, 2)
            } else {
                ivSharpTagImg.gone()
            }
            if (!data.items.getOrNull(0)?.iconURL.isNullOrBlank()) {
                ivSharpTagIcon.visibility = View.VISIBLE
                Load.with(itemView.context).load(data.items.getOrNull(0)?.iconURL).into(ivSharpTagIcon)
            } else {
                ivSharpTagIcon.visibility = View.GONE
            }
            tvSharpTagTitle.text = data.items.getOrNull(0)?.title

            // The tag is shown only for non-blank text. Otherwise it is hidden, so a recycled card
            // does not show an old tag.
            if (!data.items!![0].activityTag.isNullOrBlank()){
                tvActivityTag.text = data.items[0].activityTag
                tvActivityTag.visibility = View.VISIBLE
                // The layout must give the tag a GradientDrawable background, or this cast throws.
                // Its fill changes only when activityTagColor's text is non-blank. Otherwise the
                // last color set stays.
                val drawable: GradientDrawable = tvActivityTag.background as GradientDrawable
                if (!data.items[0].activityTag.isNullOrBlank() && data.items[0].activityTagColor.toString().isNotBlank()) {
                    drawable.setColor(Color.parseColor(data.items[0].activityTagColor.toString()))
                }
            }else{
                tvActivityTag.visibility = View.GONE
            }

            tvNumber.text = data.items[0].subtitle

            // The click does nothing when actionURL is null. Otherwise it opens the URL, passing
            // "dynamic_card", and logs the section title. The lambda reads the data captured at
            // bind time.
            viewSharpTag1.setOnClickListener {
                if (data.items[0].actionURL != null) {
                    DeepLinkRouter.openActionURL(data.items[0].actionURL!!, "dynamic_card")
                    UsageEventUtils.logDynamicCardEnter(data.title)
                }
            }


            // The second slot is filled only when a second entry exists; otherwise its views are
            // cleared.
            if (data.items.size > 1) {
                // With two or more entries, index 1 fills the second slot. With exactly one entry,
                // the else branch clears that slot.
                if (!data.items.getOrNull(1)?.imageURL.isNullOrBlank()) {
                    ivSharpTagImg2.visibility = View.VISIBLE
                    ImageLoadUtil.loadRoundedImage(itemView.context, data.items.getOrNull(1)?.imageURL, ivSharpTagImg2, 2)
                } else {
                    ivSharpTagImg2.gone()
                }
                if (!data.items.getOrNull(1)?.iconURL.isNullOrBlank()) {
                    ivSharpTagIcon2.visibility = View.VISIBLE
                    Load.with(itemView.context).load(data.items.getOrNull(1)?.iconURL).into(ivSharpTagIcon2)
                } else {
                    ivSharpTagIcon2.visibility = View.GONE
                }
                tvSharpTagTitle2.text = data.items.getOrNull(1)?.title

                // Unlike the first slot, this tag's background color is never changed here.
                if (!data.items!![1].activityTag.isNullOrBlank()){
                    tvActivityTag2.text = data.items[1].activityTag
                    tvActivityTag2.visibility = View.VISIBLE
                }else{
                    tvActivityTag2.visibility = View.GONE
                }

                tvNumber2.text = data.items[1].subtitle

                viewSharpTag2.setOnClickListener {
                    if (data.items[1].actionURL != null) {
                        DeepLinkRouter.openActionURL(data.items[1].actionURL!!, "dynamic_card")
                        UsageEventUtils.logDynamicCardEnter(data.title)
                    }
                }

            } else {
                // Clearing the listener keeps a recycled card from opening the second entry of the
                // item it showed before.
                ivSharpTagImg2.gone()
                ivSharpTagIcon2.visibility = View.GONE
                tvSharpTagTitle2.text = null
                tvActivityTag2.visibility = View.GONE
                tvNumber2.text = null
                viewSharpTag2.setOnClickListener(null)
            }

        }

        // Without a deepLink the arrow is hidden and the card click listener is removed.
        if (!data.deepLink.isNullOrBlank()) {
            ivArrow.visibility = View.VISIBLE
            itemView.setOnClickListener {
                // The link is parsed once so its title query parameter can be read.
                // getQueryParameter returns null when the parameter is absent.
                val uri = data.deepLink?.let { Uri.parse(it) }


                val paramTitle = uri?.getQueryParameter("title")

                // A link without its own title gets the section title passed along
                if (paramTitle == null || paramTitle.isEmpty()) {
                    val builder = Uri.parse(data.deepLink).buildUpon()
                    builder.appendQueryParameter("passTitle", data.title)
                    DeepLinkRouter.handleOpenHost(builder.build(), "dynamic_card", null)
                    UsageEventUtils.logDynamicCardEnter(data.title)
                } else {
                    // Here the parsed link is passed on unchanged.
                    DeepLinkRouter.handleOpenHost(uri, "dynamic_card", null)
                    UsageEventUtils.logDynamicCardEnter(data.title)
                }
            }
        } else {
            ivArrow.visibility = View.GONE
            // Removing the listener keeps a recycled card from opening a link of the item it
            // showed before.
            itemView.setOnClickListener(null)
        }
    }

    companion object {
        /**
         * The view is inflated with the parent for layout params but not attached, because
         * RecyclerView attaches it itself.
         */
        fun of(viewGroup: ViewGroup): SlideSectionsItemHolder {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_slide_section, viewGroup, false)
            return SlideSectionsItemHolder(view)
        }
    }
}
