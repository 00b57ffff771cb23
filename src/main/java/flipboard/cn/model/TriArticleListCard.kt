/*
 * A card holding a cursor string and a list of articles, declared as a FeedCard.
 */
package flipboard.cn.model

data class TriArticleListCard(override val cursor: String, override val items: List<Article>) :
  FeedCard
