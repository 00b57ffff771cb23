/*
 * A FeedCard holding a paging cursor and its list of Articles.
 */
package flipboard.cn.model

data class FullPageCard(
	override val cursor: String,
	override val items: List<Article>
) : FeedCard
