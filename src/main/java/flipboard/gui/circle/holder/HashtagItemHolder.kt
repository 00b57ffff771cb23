/*
 * Binds one hashtag cell. The cell is either a real hashtag with its logo and name or, when
 * isAllHashtags is set, a fixed "全部小馆" tile. The same flag picks the tap target: the all-circles
 * screen, or the hashtag's circle feed with the source "community_tab".
 */
package flipboard.gui.circle.holder

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import flipboard.cn.R
import flipboard.model.HashtagStatusesResponse
import flipboard.util.ActivityUtil
import flipboard.util.Load

internal class HashtagItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(data: HashtagStatusesResponse.ItemX, position: Int, total: Int) {

        val container = itemView.findViewById<RelativeLayout>(R.id.container)
        val hashtagIcon = itemView.findViewById<ImageView>(R.id.iv_hashtag_icon)
        val hashtagName = itemView.findViewById<TextView>(R.id.tv_hashtag_name)

        // Both branches set the name, icon and padding, so a recycled cell that switches kind
        // never keeps the other kind's look. The padding values are raw pixels.
        if (data.isAllHashtags ) {
            hashtagName.text = "全部小馆"
            hashtagIcon.setImageResource(R.drawable.all_hashtag_icon)
            container.setPadding(3, 3, 3, 3)
        } else {
            Load.with(itemView.context).load(data.logoImage).into(hashtagIcon)
            hashtagName.text = data.displayName
            container.setPadding(0, 0, 0, 0)
        }

        container.setOnClickListener {view ->
            Tracker.onClick(view)
            if (data.isAllHashtags){
                ActivityUtil.openAllCircles(itemView.context)
            }else{
                // A null hashtagId is passed on as an empty string.
                ActivityUtil.openCircleById(itemView.context, data.hashtagId ?: "", "community_tab")
            }
        }
    }

    companion object
}
