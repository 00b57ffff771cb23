/*
 * Binds a header row: it sets the title text and shows the clear-history button only on the
 * history title while showHistory is true. The recommend title also gets a top margin of 10 dp.
 */
package flipboard.activities

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import flipboard.cn.R
import flipboard.model.SectionInfo
import flipboard.util.dpToPx
import flipboard.util.setTopMargin

class OftenMediaTitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val categoryTitle = itemView.findViewById<TextView>(R.id.tv_often_media_category_title)
    private val clearHistory = itemView.findViewById<TextView>(R.id.tv_often_media_clear_history)

    @SuppressLint("SetTextI18n")
    fun bind(info: SectionInfo, showHistory: Boolean, onClearHistory: (() -> Unit)?) {
        categoryTitle.text = info.title
        if (info.itemType == OftenMediaAdapter.TYPE_TITLE_NORMAL && showHistory) {
            clearHistory.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the button's space, so the row's layout is the same whether or not
            // history is shown.
            clearHistory.visibility = View.INVISIBLE
        }
        if (info.itemType == OftenMediaAdapter.TYPE_TITLE_RECOMMEND) {
            // 10 dp is converted to pixels for the current screen density.
            setTopMargin(itemView, dpToPx(itemView.context, 10f))
        }
        // Clicking calls back into the activity, which edits the shared list and rebinds.
        clearHistory.setOnClickListener {
            Tracker.onClick(it)
            onClearHistory?.invoke()
        }
    }
}
