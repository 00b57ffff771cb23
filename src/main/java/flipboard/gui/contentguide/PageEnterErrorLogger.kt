/*
 * Error handler for loading the category page; it only prints the stack trace.
 */
package flipboard.gui.contentguide

import rx.functions.Action1

internal object PageEnterErrorLogger : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
