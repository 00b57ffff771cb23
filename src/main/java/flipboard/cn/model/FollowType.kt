/*
 * Lists the two follow kinds, each carrying the string apiValue.
 */
package flipboard.cn.model

enum class FollowType(val apiValue: String) {
	SECTION("section"),
	TOPIC("topic")
}
