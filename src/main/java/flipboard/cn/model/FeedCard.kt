/*
 * Contract for types that expose a nullable list of Article and a nullable cursor string.
 */
package flipboard.cn.model

interface FeedCard {
    val items: List<Article>?
    val cursor: String?
}
