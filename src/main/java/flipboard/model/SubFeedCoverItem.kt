/*
 * Pairs an optional feed item with a non-null list of section info.
 */
package flipboard.model

data class SubFeedCoverItem(val feedItem: FeedItem?, val recommendSections: List<SectionInfo>)
