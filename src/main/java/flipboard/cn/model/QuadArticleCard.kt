/*
 * A FeedCard variant with the same cursor and Article list shape.
 */
package flipboard.cn.model

data class QuadArticleCard(
	override val cursor: String,
	override val items: List<Article>
) : FeedCard
