/*
 * Function object that logs an activity card display for a hashtag status item, only when the item
 * has an action URL.
 */
package flipboard.gui.circle

import flipboard.model.HashtagStatusesResponse
import flipboard.util.UsageEventUtils

object CircleAdapterTrackAction : (HashtagStatusesResponse.Item) -> Unit {
    override fun invoke(item: HashtagStatusesResponse.Item) {
        trackAction(item)
    }

    private fun trackAction(item: HashtagStatusesResponse.Item) {
        if (item.actionURL != null) {
            // The deep link falls back to "" when the action URL has none.
            UsageEventUtils.logActivityCardDisplay(item.actionURL?.deepLink ?: "", item.id)
        }
    }
}
