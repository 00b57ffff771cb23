/*
 * Binds the tail row of a profile list: it shows the user's statuses count and, when the follow
 * button is tapped, calls the optional follow callback with the scene profile_bottom.
 */
package flipboard.gui.bigvprofile.holder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R
import flipboard.model.User

class BigVNoFollowedTailHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bindUser(user: User, followBigVUser:((scene :String) -> Unit)?) {
        val tvFollowContentNum = itemView.findViewById<TextView>(R.id.tv_follow_content_num)
        val allFollow =  itemView.findViewById<View>(R.id.gv_follow)
        // statusesCount fills the format argument of the follow_cotent_num string resource.
        tvFollowContentNum.text= itemView.context.resources.getString(R.string.follow_cotent_num,user.statusesCount)
        allFollow.setOnClickListener {
            Tracker.onClick(it)
            followBigVUser?.invoke("profile_bottom")
        }
    }

    companion object
}
