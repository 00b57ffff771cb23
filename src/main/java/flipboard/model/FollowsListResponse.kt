/*
 * Response holding a list of users, with code, success flag, page key and time.
 */
package flipboard.model

data class FollowsListResponse(
    val code: Int = 0,
    val items: MutableList<User> = ArrayList(),
    val success: Boolean = false,
    val pageKey: String? = "",
    val time: Int = 0
)
