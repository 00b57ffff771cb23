/*
 * Shows the row that leads to the hashtag push settings. Its look and its click follow whether the
 * system allows the app to post notifications. When they are allowed, the row is enabled, with
 * black text and a normal arrow. When they are not, the row is disabled and greyed out.
 */
package flipboard.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R
import flipboard.model.Group
import flipboard.util.ActivityUtil
import flipboard.util.isNotificationEnabled

class PushNotificationHashtagsViewHolder(view: View):RecyclerView.ViewHolder(view) {

    private val titleView = itemView.findViewById<TextView>(R.id.tv_title)
    private val prefTextView = itemView.findViewById<TextView>(R.id.pref_text)
    private val arrowView = itemView.findViewById<ImageView>(R.id.arrow_right)
    private val itemLayout = itemView.findViewById<RelativeLayout>(R.id.ryt_item)


    /**
     * The notification check runs on every bind, so a change in system permission is shown the
     * next time the row is bound.
     */
    fun bind(item: Group){
        val context = itemView.context
        if (isNotificationEnabled(context)) {
            // An enabled row takes taps; when it is disabled, Android does not send the tap to the
            // click listener set below.
            itemLayout.isEnabled = true
            arrowView.setImageResource(R.drawable.right_icon)
            prefTextView.setTextColor(context.resources.getColor(R.color.color_000000))
        } else {
            itemLayout.isEnabled = false
            arrowView.setImageResource(R.drawable.right_icon_gray)
            prefTextView.setTextColor(context.resources.getColor(R.color.color_CCCCCC))
        }
        titleView?.text= item.title
        // Setting the listener again replaces the one from an earlier bind.
        itemLayout.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                Tracker.onClick(v)
                ActivityUtil.openHashtagsPushManager(itemView.context)
            }
        })
    }
}
