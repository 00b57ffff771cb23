/*
 * Pairs a SectionMeta with the list of Articles shown for it.
 */
package flipboard.cn.model

data class FollowSource(
	val section: SectionMeta,
	val articles: List<Article>
)
