/*
 * Binds the follow list's footer row: tapping its link opens the category screen with the same
 * "go_to_follow" source that the header's all-subscriptions row uses.
 */
package flipboard.gui.home.holder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import flipboard.cn.R
import flipboard.util.ActivityUtil

class FollowFooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bindFooter() {
        val tvGo = itemView.findViewById<TextView>(R.id.tv_go_to_more)
        tvGo.setOnClickListener {
            ActivityUtil.openCategory(itemView.context, "go_to_follow")
        }
    }

    companion object
}
