/*
 * Holds a list of User items with a pageKey string, code, success flag and time.
 */
package flipboard.model

data class ListStatusLikeUserResponse(
    val code: Int = 0,
    val items: MutableList<User> = mutableListOf(),
    val pageKey: String = "",
    val success: Boolean = false,
    val time: Int = 0
)
