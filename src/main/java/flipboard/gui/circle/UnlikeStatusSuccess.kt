/*
 * Success callback that writes the response, which may be null, to the log with an unlikeStatus
 * prefix.
 */
package flipboard.gui.circle

import flipboard.model.flapresponse.FlipboardBaseResponse
import flipboard.util.logger
import rx.functions.Action1

object UnlikeStatusSuccess:Action1<FlipboardBaseResponse> {
    override fun call(t: FlipboardBaseResponse?) {
        logger.log("unlikeStatus =$t")
    }
}
