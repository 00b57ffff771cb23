/*
 * When invoked, logs a profile unfollow usage event for userId, tagged "post".
 */
package flipboard.activities.comment

import flipboard.util.UsageEventUtils

internal class UnfollowLogAction(private val userId: String) : () -> Unit {
    override fun invoke() {
        UsageEventUtils.logProfileUnfollow(userId, "post")
    }
}
