/*
 * Groups a media outlet's profile with its articles and last update time.
 */
package flipboard.cn.data.model

data class Media(
    val id: String,
    val name: String,
    val avatar: String,
    val articles: List<Article>,
    val lastUpdateTime: Long
)
