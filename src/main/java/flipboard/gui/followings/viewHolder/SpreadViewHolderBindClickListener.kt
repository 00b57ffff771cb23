/*
 * Click handler that passes the flipped state of a Boolean flag to an optional callback.
 */
package flipboard.gui.followings.viewHolder

import android.view.View

import kotlin.Pair

internal class SpreadViewHolderBindClickListener(private val function: ((Boolean) -> Unit)?,
                                                 private val pair: Pair<*, *>) : View.OnClickListener {
    override fun onClick(view: View) {
        // Does nothing when the callback is null; pair.first must be a Boolean or the cast throws.
        function?.invoke(!(pair.first as Boolean))
    }
}
