/*
 * Rx error handler that logs the throwable's string form to the shared logger.
 */
package flipboard.activities.comment

import flipboard.util.logger
import rx.functions.Action1

internal object FetchCommentariesErrorAction : Action1<Throwable> {
    override fun call(e: Throwable) {
        logger.log("throwable:$e")
    }
}
