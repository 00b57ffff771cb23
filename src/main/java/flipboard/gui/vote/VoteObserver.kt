package flipboard.gui.vote

import android.view.View

/**
 * Observer of vote,update score or cancel the vote,animate or not is depending on the view's status
 */
interface VoteObserver {
    fun onVoteUpdated(view: View, selected: Boolean, animate: Boolean)
    /**
     * Unlike onVoteUpdated, this changes the counts before redrawing.
     */
    fun onVoteAdded(view: View, selected: Boolean, animate: Boolean)
    fun setTotalNumber(number: Int)
}
