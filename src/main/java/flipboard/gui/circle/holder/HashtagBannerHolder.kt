/*
 * Shows one community banner: its title and an image loaded with a light gray placeholder. A tap
 * logs an enter event and opens the banner's actionURL through DeepLinkRouter with the source
 * "community_banner". Each call to bind also logs a display event for the banner title.
 */
package flipboard.gui.circle.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.model.HashtagStatusesResponse
import flipboard.util.Load
import flipboard.util.UsageEventUtils

class HashtagBannerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(banner: HashtagStatusesResponse.Item) {
        val title = itemView.findViewById<TextView>(R.id.tv_title)
        val icon = itemView.findViewById<ImageView>(R.id.iv_banner)
        title.text = banner.title
        Load.with(itemView.context).load(banner.imageURL).placeholder(R.color.lightgray_background).into(icon)
        icon.setOnClickListener { view ->
            Tracker.onClick(view)
            // For a banner without an actionURL, the click is still tracked, but no enter event is
            // logged and nothing opens.
            if (banner.actionURL != null) {
                UsageEventUtils.logCommunityBannerEnter(banner.title)
                DeepLinkRouter.openActionURL(banner.actionURL, "community_banner")
            }
        }
        //banner曝光
        UsageEventUtils.logCommunityBannerDisplay(banner.title)
    }

    companion object
}
