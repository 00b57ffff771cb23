/*
 * Holds one user image post, with every field defaulted so an instance can be built without
 * arguments; previews is the only nullable list and pairs images with media ids and types.
 */
package flipboard.model

data class UserImageStatus(
    val __v: Int = 0,
    val createdAt: String = "",
    val displayText: String = "",
    val freshnessLevel: String = "",
    val hashtags: List<Hashtag> = listOf(),
    val id: String = "",
    val isCopiedFromFlipboard: Boolean = false,
    val isCopiedFromInfluencer: Boolean = false,
    val isPromoted2Hashtags: Boolean = false,
    val isPromoted2Homefeed: Boolean = false,
    val keywords: List<String> = listOf(),
    val postedAt: String = "",
    val previews: ArrayList<Preview>? = ArrayList(),
    val publishedAt: String = "",
    val rawText: String = "",
    val status: String = "",
    val title: String = "",
    val uid: Long = 0,
    val updatedAt: String = "",
    val isOriginal: Boolean = false
) {


    /**
     * Each preview defaults to an empty Image, empty media id and type, and is hidden from the
     * homefeed.
     */
    data class Preview(
        val imageDetails: Image = Image(),
        val isDisplayOnHomefeed: Boolean = false,
        val mediaId: String = "",
        val type: String = ""
    )
}
