/*
 * Follow-state reply; isFollowing defaults to true, while code and time stay read-only.
 */
package flipboard.model

class IsFollowingHashTagResponse {
    val code: Int = 0
    val time: Int = 0
    var isFollowing: Boolean = true
}
