/*
 * A FeedItem that also keeps its publisher's primary feed id, used to build an author link.
 */
package flipboard.model

class RelatedFeedItem(private val publisherPrimaryFeed: String) : FeedItem() {
    /**
     * Mutates this item and returns it: sectionLinks becomes one author link, so a publisherName
     * of "X" gives title and referringText "X" and remoteid publisherPrimaryFeed.
     */
    fun toFeedItem(): FeedItem {
        sectionLinks = listOf(FeedSectionLink().apply {
            _private = false
            category = ""
            categoryId = ""
            feedType = "mgazine"
            isFollowingAuthor = false
            linkType = "user"
            referringText = publisherName
            remoteid = publisherPrimaryFeed
            service = "flipboard"
            title = publisherName
            type = "author"
        })
        return this
    }
}
