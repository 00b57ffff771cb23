/*
 * A second Rx Action0 whose call is empty and has no effect.
 */
package flipboard.activities.comment

import rx.functions.Action0

internal object BottomCommentNoOpAction2 : Action0 {
    override fun call() {

    }
}
