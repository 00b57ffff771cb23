/*
 * Fills one host-introduction row with its title and content, and scales the content text to the
 * screen width.
 */
package flipboard.gui.dialog

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import flipboard.cn.R
import flipboard.util.appContext
import flipboard.util.getScreenWidth
import matisse.mymatisse.utils.UIUtils

internal class HostIntroViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(item: Pair<String, String>) {
        val tvTitle: TextView = itemView.findViewById(R.id.tv_host_follow_title)
        val tvContent: TextView = itemView.findViewById(R.id.tv_host_follow_content)
        // Uses the same 375dp cutoff as the fragment's layout choice; for example, a 1080px-wide
        // screen at density 3 has a 1125px threshold, so its content gets 12sp.
        if (getScreenWidth() > UIUtils.dp2px(appContext(), 375f).toInt()) {
            tvContent.textSize = 14f
        } else {
            tvContent.textSize = 12f
        }
        tvTitle.text = item.first
        tvContent.text = item.second
    }

}
