/*
 * Binds a hashtag's logo and name into a row, and tapping the container opens that circle by its
 * id.
 */
package flipboard.gui.bigvprofile.holder

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.model.Hashtag
import flipboard.util.ActivityUtil
import flipboard.util.Load

internal class HashtagItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(data: Hashtag) = with(itemView) {
        // The views are looked up again on every bind rather than stored in fields.
        val tvClose = findViewById<FrameLayout>(R.id.container)
        val circleIcon = findViewById<ImageView>(R.id.iv_circle_icon)
        val hashtagName = findViewById<TextView>(R.id.tv_circle_name)
        Load.with(context).load(data.logoImage).into(circleIcon)
        hashtagName.text = data.name
        tvClose.setOnClickListener {
            // Passes the hashtag id along with the fixed string "profile".
            ActivityUtil.openCircleById(context, data.hashtagId, "profile")
        }
    }

    companion object
}
