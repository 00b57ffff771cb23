/*
 * Holds a followable entry's id, display fields, optional feed id and FollowType.
 */
package flipboard.cn.model

data class FollowItem(
	val id: String,
	val name: String,
	val logoUrl: String?,
	val description: String?,
	val feedId: String?,
	val type: FollowType
)
