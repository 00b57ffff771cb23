/*
 * Builds a vertical list of vote option rows and broadcasts vote events to them. bindOptions
 * creates one row per option, tagging it with its position and registering it as an observer.
 * Clicks are forwarded to the listener with that position and the toggled selection, and the
 * caller then reports the result through notifySelected or notifyVoteClicked, which update every
 * row.
 */
package flipboard.gui.vote

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.bytedance.applog.tracker.Tracker
import flipboard.model.VoteOption

class VoteView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle), View.OnClickListener {
    var totalVotes = 0
    val numbers: MutableList<Int> = ArrayList()
    val observers: MutableList<VoteObserver> = ArrayList()
    private var listener: VoteListener? = null
    fun bindOptions(voteList: List<VoteOption>) {
        removeAllViews()
        numbers.clear()
        observers.clear()
        totalVotes = 0
        // Starts at -1 so the first tag is 0 after the increment.
        var index = -1
        for (option in voteList) {
            totalVotes += option.number
            val view = VoteSubView(context)
            view.setContent(option.title)
            view.setNumber(option.number)
            view.setVoteData(option)
            numbers.add(option.number)
            index++
            view.tag = index
            view.setOnClickListener(this)
            addObserver(view as VoteObserver)
            addView(view)
        }
        // Totals are set in a second pass because the sum, such as 3 for counts 2 and 1, is only
        // known after all options are read; rows already have layout params from addView here.
        for (observer in observers) {
            observer.setTotalNumber(totalVotes)
            // add margin
            val child = observer as VoteSubView
            val params: LayoutParams = child.getLayoutParams() as LayoutParams
            val margin: Int = 16
            params.setMargins(0, margin, 0, margin)
            child.setLayoutParams(params)
        }
    }

    init {
        setOrientation(LinearLayout.VERTICAL)
    }

    fun notifySelected(view: View, selected: Boolean) {
        for (observer in observers) {
            observer.onVoteUpdated(view, selected, false)
        }
    }

    fun notifyVoteClicked(view: View, selected: Boolean) {
        // Marks this view with a true tag once a vote has been added.
        tag = true
        for (observer in observers) {
            observer.onVoteAdded(view, selected, true)
        }
    }

    fun addObserver(observer: VoteObserver) {
        if (observers.contains(observer)) {
            return
        }
        observers.add(observer)
    }

    override fun onClick(view: View) {
        Tracker.onClick(view)
        if (listener != null) {
            listener!!.onVoteClick(view, view.getTag() as Int, !view.isSelected())
        }
    }

    fun setVoteListener(listener: VoteListener?) {
        this.listener = listener
    }
}
