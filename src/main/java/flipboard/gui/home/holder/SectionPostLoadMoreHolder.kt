/*
 * Binds the footer row that shows how many posts remain hidden and forwards a tap on it to the
 * optional load-more callback; with a null callback the tap is only tracked.
 */
package flipboard.gui.home.holder

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R

internal class SectionPostLoadMoreHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun onBindViewHolder(onLoadMore: (() -> Unit)?, count: Int) {
        val rytLoadMore: RelativeLayout = itemView.findViewById(R.id.ryt_load_more)
        val tvLoadMoreNum: TextView = itemView.findViewById(R.id.tv_load_more_num)
        // The count is interpolated into the label as given, including zero.
        tvLoadMoreNum.text = "展开其余${count}条"
        rytLoadMore.setOnClickListener {
            Tracker.onClick(it)
            onLoadMore?.invoke()
        }
    }

    companion object {
        const val layoutId = R.layout.holder_follow_card_load_more
    }
}
