/*
 * Holds a user status post shown on the home feed, with its author, hashtags and link previews.
 * Every field has a default, so an instance can be built with no arguments.
 */
package flipboard.model

import flipboard.model.userstatus.ShareType

data class HomeFeedUserStatus(
    val id: String = "",
    val displayText: String = "",
    val hashtags: List<Hashtag> = arrayListOf(),
    val postedAt: String = "",
    val previews: List<Preview> = arrayListOf(),
    val uid: Long = 0L,
    val user: User = User()
) {
    /**
     * shareType falls back to the webpage share type's string rather than an empty string, so a
     * preview always carries a share type.
     */
    data class Preview(
        val description: String = "",
        val flMetadata: FlMetadata = FlMetadata(),
        val mediaId: String = "",
        val publisherDisplayName: String = "",
        val title: String = "",
        val type: String = "",
        val itemId: String = "",
        val uid: String = "",
        val url: String = "",
        val commentId: String = "",
        val shareType: String = ShareType.SHARE_WEBPAGE.type
    )
}
