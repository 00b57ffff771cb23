/*
 * Holds a related-hashtag reply; showShareToHashtag defaults to true, while success defaults to
 * false.
 */
package flipboard.model

data class ListRelatedHashtagsResponse(
        val code: Int = 0,
        val hashtags: MutableList<Hashtag> = arrayListOf(),
        val success: Boolean = false,
        val time: Long = 0L,
        val showShareToHashtag: Boolean = true
)
