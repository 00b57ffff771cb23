/*
 * Click handler for a photo-status banner. If the banner has an action URL, it submits an enter
 * event in the community_banner category with the banner title, then opens the URL through
 * DeepLinkRouter with source "community_banner". Otherwise the click is only tracked.
 */
package flipboard.gui.circle.holder

import android.view.View
import com.bytedance.applog.tracker.Tracker
import flipboard.app.DeepLinkRouter
import flipboard.model.HashtagStatusesResponse
import flipboard.toolbox.usage.UsageEvent

class PhotoStatusBannerClickListener(private val banner: HashtagStatusesResponse.PhotoStatusBanner) : View.OnClickListener {
    override fun onClick(v: View) {
        Tracker.onClick(v)
        if (null != banner.banner.actionURL) {
            val title = banner.banner.title
            val usageEvent = UsageEvent.create(
                UsageEvent.EventAction.enter,
                UsageEvent.EventCategory.community_banner
            )
            usageEvent.set(UsageEvent.CommonEventData.title, title)
            usageEvent.submit()
            DeepLinkRouter.openActionURL(
                banner.banner.actionURL,
                "community_banner"
            )
        }
    }
}
