/*
 * Handles a click by recording it with the tracker, then opening the item's action URL through the
 * deep-link router, tagged as "notification".
 */
package flipboard.gui.notifications.commentsupport.holder

import android.view.View

import com.bytedance.applog.tracker.Tracker

import flipboard.app.DeepLinkRouter
import flipboard.model.NotificationCommentSupportResponse

class FollowedPushClickListener(private val item: NotificationCommentSupportResponse.Item): View.OnClickListener {

    override fun onClick(v: View?) {
        Tracker.onClick(v)
        DeepLinkRouter.openActionURL(item.actionURL, "notification", null)
    }
}
