/*
 * Shows the ad returned by AdRepository.getTabAd() as a full cover page. The init block inflates
 * the layout, then chooses the image's scale type and background from the ad's crop or scale flag
 * and loads its inline image. A tap opens the ad's action URL when it is valid and reports a
 * click, and a posted task reports one impression. The PageboxView methods do nothing: getItem
 * returns null and no offset is selectable.
 */
package flipboard.gui.section.cover

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import butterknife.bindView
import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.gui.FLMediaView
import flipboard.gui.section.item.PageboxView
import flipboard.model.AdFeedCoverItem
import flipboard.model.FeedItem
import flipboard.model.SidebarGroup
import flipboard.service.Section
import flipboard.service.ad.AdRepository
import flipboard.util.Load

/**
 * 封面页
 */
@SuppressLint("ViewConstructor", "SetTextI18n")
class AdCoverPage(context: Context, item: AdFeedCoverItem?) : FrameLayout(context), PageboxView {

    /**
     * bindView resolves the view lazily by id, so it is only read inside init after the layout has
     * been inflated into this frame.
     */
    private val coverItemImage by bindView<FLMediaView>(R.id.cover_item_image)

    override fun setPagebox(sidebarGroup: SidebarGroup) {

    }

    override fun getItem(): FeedItem? {
        return null
    }

    override fun isItemSelectable(offset: Int): Boolean {
        return false
    }

    override fun bind(section: Section, item: FeedItem?) {

    }

    override fun setActionClickListener(index: Int, v: OnClickListener?) {

    }

    override fun getView(): View {
        return this
    }

    fun getNavFrom(): String {
        return "AdCoverPage"
    }

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.cover_page_ad, this)?.let { view ->

            val adRepository = AdRepository

            // The click and impression handlers use this captured ad, while the scale and image
            // steps below call getTabAd() again.
            val ad = adRepository.getTabAd()
            // A crop ad fills the view on black and a scale ad fits inside it on white; with
            // neither flag the layout's own settings stay.
            if(adRepository.getTabAd()?.isCropAd() == true) {
                coverItemImage.setScaleType(ImageView.ScaleType.CENTER_CROP)
                coverItemImage.setBackgroundColor(Color.BLACK )
            } else if(adRepository.getTabAd()?.isScaleAd() == true){
                coverItemImage.setScaleType(ImageView.ScaleType.FIT_CENTER)
                coverItemImage.setBackgroundColor(Color.WHITE )
            }

            adRepository.getTabAd()?.inlineImage?.let {

                Load.with(coverItemImage.context).loadImage(it).into(coverItemImage)
            }

            view.findViewById<View>(R.id.cover_item_image).setOnClickListener {
                if(ad?.actionURL != null && ad.actionURL != null && ad.actionURL.isValid()){
                    DeepLinkRouter.instance.openActionURL(ad.actionURL,"tab_cover_item",null)
                }
                // Click usage is reported on every tap, even when no URL was opened; the section
                // is null when item is null.
                ad?.submitClickUsage(item?.section)
            }
            // post defers the impression report until the view runs its queued tasks, so it is
            // sent once per page built rather than once per tap.
            view.findViewById<View>(R.id.cover_item_image).post {
                ad?.submitImpressionUsage(item?.section)
            }
        }
    }
}
