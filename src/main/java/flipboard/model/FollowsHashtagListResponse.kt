/*
 * Hashtag list plus status code, success flag and time. Every field here and in Hashtag has a
 * default, so both can be built without arguments.
 */
package flipboard.model

data class FollowsHashtagListResponse(
        val code: Int = 0,
        val hashtags: List<Hashtag> = ArrayList(),
        val success: Boolean = false,
        val time: Int = 0) {
    /**
     * A single hashtag entry: its timestamps default to 0L, its counts to 0 and its text fields to
     * empty strings.
     */
    data class Hashtag(
            val createdAt: Long = 0,
            val description: String = "",
            val displayName: String = "",
            val feedId: String = "",
            val flMemberCount: Int = 0,
            val hashtagId: String = "",
            val lastPostAt: Long = 0,
            val logoImage: String = "",
            val name: String = "",
            val sectionId: String = "",
            val updatedAt: Long = 0
    )
}
