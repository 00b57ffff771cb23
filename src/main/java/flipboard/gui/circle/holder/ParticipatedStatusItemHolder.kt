/*
 * Binds one participated status row: it sets the comment count, chooses the title and display-text
 * layout by title length, and marks the row read or unread. A tap switches the row to the read
 * look before opening the status.
 */
package flipboard.gui.circle.holder

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R
import flipboard.model.HashtagStatusesResponse
import flipboard.toolbox.AndroidUtil
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActivityUtil
import flipboard.util.setMarginTop

internal class ParticipatedStatusItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

    companion object {

    }

    fun bindItem(item:HashtagStatusesResponse.ItemX){
        val lytStatus = itemView.findViewById<LinearLayout>(R.id.lyt_status)
        val ivComment = itemView.findViewById<ImageView>(R.id.iv_icon)
        val tvCount = itemView.findViewById<TextView>(R.id.tv_count)
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
        val tvDisplayText = itemView.findViewById<TextView>(R.id.tv_display_text)
        tvCount.text = item.statusInteractiveData.commentCount.toString()

        // A title of 0 to 9 characters shows the display text. For example, a 12-character title
        // shows only the title, while an empty one shows bold display text pushed down 20 dp.
        if(item.title.length < 10){
            tvDisplayText.visibility = View.VISIBLE
            tvDisplayText.text = item.displayText
            if(item.title.isNotEmpty()){
                tvTitle.visibility = View.VISIBLE
                tvTitle.text = item.title
                // Undoes the untitled branch's margin and bold style on a recycled holder.
                tvDisplayText.setMarginTop(0)
                tvDisplayText.typeface = Typeface.DEFAULT
            }else {
                tvTitle.visibility = View.GONE
                tvDisplayText.setMarginTop(AndroidUtil.dpToPx(itemView.context,20f))
                tvDisplayText.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
        }else{
            // A recycled holder may have hidden the title earlier, so it is made visible again here.
            tvTitle.visibility = View.VISIBLE
            tvTitle.text = item.title
            tvDisplayText.visibility = View.GONE
        }

        // An unread count of zero or below uses the read icon and grey count, and any positive
        // count uses the unread icon and red count.
        if(item.statusInteractiveData.unread <= 0){
            ivComment.setImageResource(R.drawable.read_participated_status_icon)
            tvCount.setTextColor(itemView.context.resources.getColor(R.color.color_999999))
        }else{
            ivComment.setImageResource(R.drawable.unread_participated_status_icon)
            tvCount.setTextColor(itemView.context.resources.getColor(R.color.color_F52828))
        }

        lytStatus.setOnClickListener {
            Tracker.onClick(it)

            // This changes the look only in this view. Nothing here updates
            // item.statusInteractiveData, so rebinding with an unchanged item shows it as unread
            // again.
            ivComment.setImageResource(R.drawable.read_participated_status_icon)

            tvCount.setTextColor(itemView.context.resources.getColor(R.color.color_999999))

            // The first preview's URL is used, so an item needs at least one preview when its row
            // is tapped.
            ActivityUtil.openStatus(itemView.context,item.previews[0].url, "discussion", item.id,"", UsageEvent.FeedType.discussion.toString(),null,null,UsageEvent.FeedType.discussion.toString(),"dicussion")

        }
    }
}
