/*
 * Binds the row that requests the next page: it shows how many posts remain and runs onLoadMore on
 * tap.
 */
package flipboard.gui.home.holder

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import flipboard.cn.R

internal class HashtagTagStatusLoadMoreHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bindLoadMore(
        onLoadMore: (() -> Unit)?,
        remainingCount: Int
    ) {
        val rlLoadMore = itemView.findViewById<RelativeLayout>(R.id.ryt_load_more)
        val tvLoadMoreNum = itemView.findViewById<TextView>(R.id.tv_load_more_num)
        // e.g. remainingCount 5 renders 展开其余5条.
        tvLoadMoreNum.text = "展开其余${remainingCount}条"
        rlLoadMore.setOnClickListener {
            Tracker.onClick(it)
            // With a null callback, a tap only reaches the tracker.
            onLoadMore?.invoke()
        }
    }
}
