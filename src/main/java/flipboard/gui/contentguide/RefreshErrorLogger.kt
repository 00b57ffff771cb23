/*
 * Error handler for section refresh requests; it only prints the stack trace.
 */
package flipboard.gui.contentguide

import rx.functions.Action1

internal object RefreshErrorLogger : Action1<Throwable> {

    override fun call(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
