/*
 * Binds a board header row: shows the board's title and makes the surrounding layout open the
 * board's action link when it is tapped.
 */
package flipboard.gui.circle.holder

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.model.HashtagStatusesResponse

import com.bytedance.applog.tracker.Tracker

class MyCircleHeadHolder(itemView: View):RecyclerView.ViewHolder(itemView) {

    companion object {

    }

    fun bindBoard(board: HashtagStatusesResponse.Board) {
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
        val rlBoard = itemView.findViewById<RelativeLayout>(R.id.ryt_board)
        tvTitle.text = board.title
        // Each bind sets a new listener that captures the current board. The tap is logged with
        // the tracker first, and a null action URL leaves the tap with no navigation.
        rlBoard.setOnClickListener {
            Tracker.onClick(it)
            if(board.actionURL!=null){
                DeepLinkRouter.openActionURL(board.actionURL)
            }
        }
    }
}
