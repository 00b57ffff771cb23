/*
 * Binds a hashtag circle into a list row. It loads the logo, shows the name on a fixed light
 * background, and opens the circle by hashtagId when the container is tapped.
 */
package flipboard.gui.sharptags.holder

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import flipboard.cn.R
import flipboard.model.Hashtag
import flipboard.util.ActivityUtil
import flipboard.util.Load

class SharpTagsHashTagsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object {
    }

    fun bind(data: Hashtag) {
        val container = itemView.findViewById<FrameLayout>(R.id.container)
        val icon = itemView.findViewById<ImageView>(R.id.iv_circle_icon)
        val name = itemView.findViewById<TextView>(R.id.tv_circle_name)
        Load.with(itemView.context).load(data.logoImage).into(icon)
        // The same background colour is applied to the name on every bind, whatever the row held
        // before.
        name.setBackgroundColor(itemView.context.resources.getColor(R.color.color_F7F7F7))
        name.text = data.name
        // The click listener sits on the container rather than the whole itemView, and passes
        // "sharptag" as the source to openCircleById.
        container.setOnClickListener {
            Tracker.onClick(it)
            ActivityUtil.openCircleById(itemView.context, data.hashtagId, "sharptag")
        }
    }
}
