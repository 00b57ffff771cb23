/*
 * Identifies one hashtag by feed, hashtag and section ids, name and logo; every field defaults
 * empty.
 */
package flipboard.model.userstatus

data class Hashtag(
    val feedId: String = "",
    val hashtagId: String = "",
    val name: String = "",
    val sectionId: String = "",
    val logoImage: String = ""
)
