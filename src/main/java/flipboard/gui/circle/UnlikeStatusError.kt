/*
 * Error callback for a status unlike request; it only prints the stack trace.
 */
package flipboard.gui.circle

import rx.functions.Action1

object UnlikeStatusError:Action1<Throwable> {
    override fun call(t: Throwable) {
        t.printStackTrace()
    }
}
