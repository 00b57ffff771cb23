/*
 * Holds the views of one section row, each looked up lazily by id on first access. The inflated
 * layout must therefore contain the icon, title, subtitle and followButton ids.
 */
package flipboard.gui.contentguide

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.bindView
import flipboard.cn.R
import flipboard.gui.FollowButton

class SectionItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val iconView: ImageView by bindView(R.id.icon)
    val titleView: TextView by bindView(R.id.title)
    val subtitleView: TextView by bindView(R.id.subtitle)
    val followButton: FollowButton by bindView(R.id.followButton)
}
