/*
 * Rx error handler that only prints the throwable's stack trace.
 */
package flipboard.activities.comment

import rx.functions.Action1

internal object LikeStatusErrorAction : Action1<Throwable> {
    override fun call(e: Throwable) {
        e.printStackTrace()
    }
}
