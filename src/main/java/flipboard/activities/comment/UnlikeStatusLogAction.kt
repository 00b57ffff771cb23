/*
 * Rx action that logs each unlike-status response's string form to the shared logger, without
 * inspecting it or acting on it.
 */
package flipboard.activities.comment

import flipboard.model.flapresponse.FlipboardBaseResponse
import flipboard.util.logger
import rx.functions.Action1

internal object UnlikeStatusLogAction : Action1<FlipboardBaseResponse> {
    override fun call(response: FlipboardBaseResponse) {
        logger.log("unlikeStatus =" + response)
    }
}
