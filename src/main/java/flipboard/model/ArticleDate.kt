/*
 * Backticks let the property keep the name $date exactly as written.
 */
package flipboard.model

data class ArticleDate(
        val `$date`: String?
)
