/*
 * Binds one followed-hashtag row of a RecyclerView list. It looks up views on each bind, loads the
 * logo through Load, sets name, description and follow state, and marks hashtags whose layout is
 * v1 with a zine group. Item and follow clicks go to optional callbacks along with the bind
 * position.
 */
package flipboard.gui.allcircle.holder

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.view.View

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R
import flipboard.model.ListAllHashtagsResponse
import flipboard.util.LetterSpacingUtils
import flipboard.util.Load

class CircleFollowedHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindFollowedHashtag(
        hashtag: ListAllHashtagsResponse.Hashtag,
        onItemClick: ((ListAllHashtagsResponse.Hashtag) -> Unit)?,
        onFollowClick: ((ListAllHashtagsResponse.Hashtag, Int) -> Unit)?,
        position: Int
    ) {

        val ivIcon = itemView.findViewById<ImageView>(R.id.iv_circle_icon)
        val tvName = itemView.findViewById<TextView>(R.id.tv_circle_name)
        val tvDescription = itemView.findViewById<TextView>(R.id.tv_circle_description)

        val followLayout = itemView.findViewById<LinearLayout>(R.id.lyt_follow_push_switch)
        val ivFollow = itemView.findViewById<ImageView>(R.id.iv_follow_circle)
        val tvFollow = itemView.findViewById<TextView>(R.id.tv_follow_circle)

        val flagZine = itemView.findViewById<Group>(R.id.group_zine)

        LetterSpacingUtils.applyLetterSpacing(tvDescription)

        // icon
        Load.with(itemView.context).load(hashtag.logoImage).into(ivIcon)
        tvName.text = hashtag.displayName
        tvDescription.text = hashtag.description

        // isFollowed
        followLayout.isSelected = hashtag.isFollowed
        // This follows the flag just set from isFollowed: followed rows hide the follow icon and
        // show already_followed, and others show it and show follow.
        if (followLayout.isSelected) {
            ivFollow.visibility = View.GONE
            tvFollow.text = itemView.context.resources.getString(R.string.already_followed)
        } else {
            ivFollow.visibility = View.VISIBLE
            tvFollow.text = itemView.context.resources.getString(R.string.follow)
        }

        // The group is reset to GONE first so a recycled row does not keep the marker. Only a
        // layout equal to "v1" shows it, and null or any other value leaves it hidden, and the
        // Group shows or hides all views it references.
        flagZine.visibility = View.GONE
        if (hashtag.layout == "v1"){
            flagZine.visibility = View.VISIBLE
        }

        itemView.setOnClickListener {
            Tracker.onClick(it)
            if (onItemClick != null) {
                onItemClick(hashtag)
            }
        }

        followLayout.setOnClickListener {
            Tracker.onClick(it)
            if (onFollowClick != null) {
                // position is the value given to this bind, and with a null callback the click is
                // only tracked.
                onFollowClick(hashtag, position)
            }
        }

    }
}
