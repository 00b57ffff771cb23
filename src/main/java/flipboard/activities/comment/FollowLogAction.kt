/*
 * When invoked, logs a profile follow usage event for userId, tagged "post".
 */
package flipboard.activities.comment

import flipboard.util.UsageEventUtils

internal class FollowLogAction(private val userId: String) : () -> Unit {
    override fun invoke() {
        UsageEventUtils.logProfileFollow(userId, "post")
    }
}
