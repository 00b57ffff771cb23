/*
 * Data class event, so two instances with equal uid, isFollowed and listener compare equal.
 */
package flipboard.event

data class FollowUserEvent(
        val uid: String,
        val isFollowed: Boolean,
        val followUserInterface: FollowUserInterface
)
