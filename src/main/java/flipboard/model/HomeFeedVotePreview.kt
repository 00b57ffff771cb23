/*
 * Pairs a vote preview's background image with an overlay URL; both default to empty.
 */
package flipboard.model

data class HomeFeedVotePreview (
	val backgroundImageDetails : Image = Image(),
	val homefeedOverlayUrl : String = ""
)
