/*
 * Pairs a cursor string with a list of articles as a FeedCard.
 */
package flipboard.cn.model

data class Cover1Card(override val cursor: String,
                      override val items: List<Article>) : FeedCard
