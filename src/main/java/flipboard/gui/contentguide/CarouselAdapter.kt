/*
 * Pager adapter for an image carousel that seems endless. It reports a fixed large page count and
 * maps each page position onto the item list by remainder, so swiping keeps cycling through the
 * same images. Each page is an inflated image as wide as the screen and itemHeight tall; the
 * holder sets itemHeight before refreshing the data. A click on a page opens the item's action URL
 * and reports its click tracking URLs, and an optional ad badge is shown by style.
 */
package flipboard.gui.contentguide

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bytedance.applog.tracker.Tracker
import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.model.CarouselItem
import flipboard.service.FLAdManager
import flipboard.util.Load
import flipboard.util.getAppContext

class CarouselAdapter(private val context: Context) : PagerAdapter() {
    private val trackingName: String = "cg_carousel"
    var items = emptyList<CarouselItem>()
    var screenWidth : Int = 0
    var itemHeight : Int = 0
    /**
     * Page count reported to the pager, independent of items.size.
     */
    var loopCount = 10000

    init {
        screenWidth = getAppContext().resources.displayMetrics.widthPixels
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_carousel, container, false)
        val item: CarouselItem = getItem(position)
        val carouselImage: ImageView = view.findViewById(R.id.iv_carousel)

        val params = carouselImage.layoutParams
        params.width = getAppContext().resources.displayMetrics.widthPixels
        params.height = itemHeight
        carouselImage.layoutParams = params

        item.imageURL?.let { url ->
            Load.with(carouselImage.context).load(url).into(carouselImage)
        }
        carouselImage.setOnClickListener {
            Tracker.onClick(it)
            DeepLinkRouter.openActionURL(item.actionURL, trackingName)
            FLAdManager.notifyTrackingUrls(item.clickTrackingUrls)
        }
        val adIcon = view.findViewById<ImageView>(R.id.iv_ad_icon)
        // Only the exact styles "dark" and "light" show the badge, each with its own drawable; any
        // other value or null hides it.
        when (item.ad_icon_style) {
            "dark" -> {
                adIcon.visibility = View.VISIBLE
                adIcon.setImageResource(R.drawable.ad_icon)
            }
            "light" -> {
                adIcon.visibility = View.VISIBLE
                adIcon.setImageResource(R.drawable.ad_icon_light)
            }
            else -> adIcon.visibility = View.GONE
        }
        container.addView(view)
        return view
    }

    fun getItem(i: Int): CarouselItem {
        // Wraps the position around the list; e.g. with 3 items, position 7 gives items[1].
        return items[i % items.size]
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }

    fun getTrackingName(): String {
        return trackingName
    }

    override fun getCount(): Int {
        return loopCount
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the page view itself as the key, so a match is the same view.
        return view == obj
    }
}
