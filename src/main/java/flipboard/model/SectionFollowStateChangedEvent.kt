/*
 * Carries a section's new follow state; its remote ID and title may be null.
 */
package flipboard.model

data class SectionFollowStateChangedEvent(val remoteId: String?, val title: String?, val followed: Boolean)
