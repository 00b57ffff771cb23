/*
 * Holds one article with its cover image, publish time and owning media id.
 */
package flipboard.cn.data.model

data class Article(
    val id: String,
    val title: String,
    val coverImage: String?,
    val publishTime: Long,
    val mediaId: String
)
