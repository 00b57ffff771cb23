/*
 * Groups a feed item with the optional extras that are shown together on one cover page.
 */
package flipboard.model

data class CoverPageItem(
        val count: Int,
        val operationItem: OperationItem?,
        val operationItemLeft: OperationItem?,
        val subscriptionCover: SubscriptionCover?,
        val item: FeedItem,
        val coverPageAdItem: FeedItem? = null
) {
    /**
     * Returns true only when both operationItem and operationItemLeft are set. subscriptionCover
     * and coverPageAdItem may still be null.
     */
    fun isValid(): Boolean {
        return item != null && operationItem != null && operationItemLeft != null
    }
}
