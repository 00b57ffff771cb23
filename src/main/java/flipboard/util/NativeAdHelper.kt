/*
 * Wraps a content item in a new "native-ad" FeedItem that shares its id and carries the ad; it
 * also sets the content item's hideCaretIcon flag.
 */
package flipboard.util

import flipboard.model.Ad
import flipboard.model.FeedItem

object NativeAdHelper {


    @JvmStatic
    fun createNativeAdItem(contentItem: FeedItem, flintAd: Ad): FeedItem {
        contentItem.hideCaretIcon = true

        return FeedItem().apply {
            type = "native-ad"
            refersTo = contentItem
            id = contentItem.id
            this.flintAd = flintAd
        }
    }

}
