/*
 * Callback contract a click handler implements to receive vote option taps.
 */
package flipboard.gui.vote

import android.view.View

interface VoteListener {
    fun onVoteClick(view: View?, position: Int, selected: Boolean): Boolean
}
