/*
 * Pairs an id with its vote previews, both defaulting to empty.
 */
package flipboard.model

data class UserVoteStatus(
    val id: String = "",
    val previews: MutableList<HomeFeedVotePreview> = mutableListOf()
)
