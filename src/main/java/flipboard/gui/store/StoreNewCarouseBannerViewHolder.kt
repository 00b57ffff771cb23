/*
 * Binds a carousel row. It collects each banner's image URL, then configures and starts an
 * auto-playing Banner that advances every 5000 ms. On tap, it opens the tapped entry's action URL
 * and logs that entry's id.
 */
package flipboard.gui.store

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.youth.banner.Banner
import com.youth.banner.Transformer
import com.youth.banner.listener.OnBannerListener
import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.model.StoreListResponse
import flipboard.util.GlideImageLoader
import flipboard.util.UsageEventUtils
import java.util.ArrayList

class StoreNewCarouseBannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {

    }

    fun onBindViewHolder(item: StoreListResponse.StoreNewCarouseBanner) {
        val banner = itemView.findViewById<Banner>(R.id.banner)
        val images = ArrayList<String>()
        val carouseBanner = item.carouseBanner
        //设置图片集合
        carouseBanner.forEach {
            images.add(it.imageURL)
        }
        banner.setImages(images)
        banner.setBannerStyle(1)
        banner.setImageLoader(GlideImageLoader())
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default)
        banner.isAutoPlay(true)
        //设置轮播时间
        banner.setDelayTime(5000)
        banner.start()
        // The click position indexes carouseBanner directly, which works because images was built
        // from that list in the same order.
        banner.setOnBannerListener(object: OnBannerListener{
            override fun OnBannerClick(position: Int) {
                val actionURL = carouseBanner[position].actionURL
                DeepLinkRouter.openActionURL(actionURL)
                UsageEventUtils.logStoreFeedBannerEnter(carouseBanner[position].id)
            }
        })


    }
}
