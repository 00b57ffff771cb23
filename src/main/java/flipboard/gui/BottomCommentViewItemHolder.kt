package flipboard.gui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R

class BottomCommentViewItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {

    }

    /**
     * Four overloads share this layout; each looks up tv_content on every bind and replaces the
     * click listener.
     */
    fun onBindViewHolder(bottomViewCommentType: BottomViewCommentType, onClick: ((BottomViewCommentType) -> Unit)?) {
        val tvContent = itemView.findViewById<TextView>(R.id.tv_content)
        tvContent.text = bottomViewCommentType.content
        // isRed picks the warning color; the else branch must reset it because holders are
        // recycled.
        if (bottomViewCommentType.isRed) {
            tvContent.setTextColor(itemView.context.resources.getColor(R.color.color_E12828))
        } else {
            tvContent.setTextColor(itemView.context.resources.getColor(R.color.color_444444))
        }
        // The listener captures this bind's item, so a recycled holder reports the latest item
        // bound.
        itemView.setOnClickListener {
            // onClick may be null; a click then does nothing.
            onClick?.invoke(bottomViewCommentType)
        }
    }

    fun onBindViewHolder(bottomViewProfileType: BottomViewProfileType, onClick: ((BottomViewProfileType) -> Unit)?) {
        val tvContent = itemView.findViewById<TextView>(R.id.tv_content)
        tvContent.text = bottomViewProfileType.content
        if (bottomViewProfileType.isRed) {
            tvContent.setTextColor(itemView.context.resources.getColor(R.color.color_E12828))
        } else {
            tvContent.setTextColor(itemView.context.resources.getColor(R.color.color_444444))
        }
        itemView.setOnClickListener {
            onClick?.invoke(bottomViewProfileType)
        }
    }

    fun onBindViewHolder(bottomViewReportType: BottomViewReportType, onClick: ((BottomViewReportType) -> Unit)?) {
        val tvContent = itemView.findViewById<TextView>(R.id.tv_content)
        tvContent.text = bottomViewReportType.content
        if (bottomViewReportType.isRed) {
            tvContent.setTextColor(itemView.context.resources.getColor(R.color.color_E12828))
        } else {
            tvContent.setTextColor(itemView.context.resources.getColor(R.color.color_444444))
        }
        itemView.setOnClickListener {
            onClick?.invoke(bottomViewReportType)
        }
    }

    /**
     * Sort items have no color branch; only content and click are bound.
     */
    fun onBindViewHolder(bottomViewSortType: BottomViewSortType, onClick: ((BottomViewSortType) -> Unit)?) {
        val tvContent = itemView.findViewById<TextView>(R.id.tv_content)
        tvContent.text = bottomViewSortType.content
        itemView.setOnClickListener {
            onClick?.invoke(bottomViewSortType)
        }
    }

    fun bind(itemType: BottomCommentViewItemType, onClick: ((BottomCommentViewItemType) -> Unit)?) {
        val tvContent = itemView.findViewById<TextView>(R.id.tv_content)
        tvContent.text = itemType.content
        if (itemType.isRed) {
            tvContent.setTextColor(itemView.context.resources.getColor(R.color.color_E12828))
        } else {
            tvContent.setTextColor(itemView.context.resources.getColor(R.color.color_444444))
        }
        itemView.setOnClickListener {
            onClick?.invoke(itemType)
        }
    }

    fun bind(reportType: ReportType, onClick: ((ReportType) -> Unit)?) {
        val tvContent = itemView.findViewById<TextView>(R.id.tv_content)
        tvContent.text = reportType.content
        if (reportType.isRed) {
            tvContent.setTextColor(itemView.context.resources.getColor(R.color.color_E12828))
        } else {
            tvContent.setTextColor(itemView.context.resources.getColor(R.color.color_444444))
        }
        itemView.setOnClickListener {
            onClick?.invoke(reportType)
        }
    }
}
