/*
 * Rx action that logs each like-commentary response's string form to the shared logger, without
 * inspecting it or acting on it.
 */
package flipboard.activities.comment

import flipboard.model.flapresponse.FlipboardBaseResponse
import flipboard.util.logger
import rx.functions.Action1

internal object LikeCommentaryLogAction : Action1<FlipboardBaseResponse> {
    override fun call(response: FlipboardBaseResponse) {
        logger.log("likeCommentary =$response")
    }
}
