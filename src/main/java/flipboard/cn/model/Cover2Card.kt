/*
 * Same shape as Cover1Card: a cursor plus articles, as a separate FeedCard type.
 */
package flipboard.cn.model

data class Cover2Card(override val cursor: String,
                      override val items: List<Article>) : FeedCard
