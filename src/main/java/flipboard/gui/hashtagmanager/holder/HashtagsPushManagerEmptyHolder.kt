/*
 * Binds the empty-state row of the hashtag push list. Tapping its go-follow text reports the click
 * to Tracker, then calls ActivityUtil.openAllCircles with the row's context.
 */
package flipboard.gui.hashtagmanager.holder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R
import flipboard.util.ActivityUtil

class HashtagsPushManagerEmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindGoFollowClick() {
        val textView = itemView.findViewById<TextView>(R.id.tv_go_follow)
        textView.setOnClickListener {
            Tracker.onClick(it)
            ActivityUtil.openAllCircles(itemView.context)
        }
    }

    companion object {
    }
}
