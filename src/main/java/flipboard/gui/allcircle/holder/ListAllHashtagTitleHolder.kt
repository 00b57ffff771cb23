package flipboard.gui.allcircle.holder

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.TextView
import flipboard.cn.R
import flipboard.model.ListHashTagTitle

/**
 * Row holder that only wraps the given view; it binds no data itself.
 */
class ListAllHashtagTitleHolder(view: View) : RecyclerView.ViewHolder(view) {
    companion object {
        /** Fills a group header view (list_all_cirle_title_holder) with the group's title and count. */
        fun bind(title: ListHashTagTitle, view: View) {
            view.findViewById<TextView>(R.id.tv_title).text = title.title
            view.findViewById<TextView>(R.id.tv_num).text = title.hashtagNum.toString()
        }
    }
}
