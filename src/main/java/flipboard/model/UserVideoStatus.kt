/*
 * Holds one video's status as plain values: display and raw text, a title, timestamps kept as
 * strings, hashtag, keyword and preview lists, and flags for origin, promotion and reporting.
 */
package flipboard.model

/**
 * Every property has a default, so an instance can be built with no arguments, and copy() hands
 * the same mutable lists to the new instance.
 */
data class UserVideoStatus(
    val createdAt: String = "",
    val displayText: String = "",
    val hashtags: MutableList<Hashtag> = mutableListOf(),
    val id: String = "",
    val isCopiedFromFlipboard: Boolean = false,
    val isCopiedFromInfluencer: Boolean = false,
    val isOriginal: Boolean = false,
    val isPromoted2Hashtags: Boolean = false,
    val isPromoted2Homefeed: Boolean = false,
    val keywords: MutableList<String> = mutableListOf(),
    val postedAt: String = "",
    val previews: MutableList<HomeFeedVideoPreview> = mutableListOf(),
    val publishedAt: String = "",
    val rawText: String = "",
    val reported: Boolean = false,
    val status: String = "",
    val title: String = "",
    val uid: Long = 0,
    val updatedAt: String = ""
)
