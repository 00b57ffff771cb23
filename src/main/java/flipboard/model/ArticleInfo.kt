/*
 * Response wrapper holding a code, a data payload and an integer time.
 */
package flipboard.model

data class ArticleInfo(
    val code: Int,
    val `data`: Data,
    val time: Int
)
