/*
 * Value holder for a single nullable section.
 */
package flipboard.model

data class AdFeedCoverItem(val section: flipboard.service.Section?)
