/*
 * Fills a carousel banner row with the image URLs of a carousel's items and makes each slide open
 * its own item's action link when tapped.
 */
package flipboard.gui.circle.holder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.youth.banner.Banner
import com.youth.banner.BannerConfig
import com.youth.banner.Transformer

import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.model.HashtagStatusesResponse
import flipboard.util.GlideImageLoader

import java.util.ArrayList

class NewCarouseBannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {

    }

    fun bindBanner(item: HashtagStatusesResponse.PhotoStatusCarouseBanner) {
        val banner = itemView.findViewById<Banner>(R.id.banner)
        val images = ArrayList<String>()
        val items = item.carouseBanner.data.items
        // Images are added in item order, so the position the banner reports for a slide indexes
        // the same entry in items inside the click listener.
        items.forEach {
            images.add(it.imageURL)
        }

        banner.setImages(images)
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
        banner.setImageLoader(GlideImageLoader())
        banner.setBannerAnimation(Transformer.Default)
        banner.isAutoPlay(true)
        banner.setDelayTime(5000)
        // start() is called only after the images, indicator style, loader, animation and autoplay
        // settings are set, so the banner runs with that configuration.
        banner.start()
        banner.setOnBannerListener { position -> DeepLinkRouter.openActionURL(items[position].actionURL) }

    }
}
