/*
 * Pairs a nullable Section from flipboard.service, not the model package, with a nullable list of
 * feed items.
 */
package flipboard.model

data class ChoiceFeedCoverItem(
    val section: flipboard.service.Section?,
    val feedItems: List<FeedItem>?
)
