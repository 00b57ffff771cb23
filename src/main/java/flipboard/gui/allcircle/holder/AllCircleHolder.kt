/*
 * Binds one hashtag row of a RecyclerView list. It looks up the row's views on each bind, loads
 * the logo through Load, and sets the name, description and follow state. The follow button is
 * hidden for the user's own circle, and item and follow clicks go to optional callbacks from the
 * caller.
 */
package flipboard.gui.allcircle.holder

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R
import flipboard.model.ListAllHashtagsResponse
import flipboard.util.LetterSpacingUtils
import flipboard.util.Load

class AllCircleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindHashtag(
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

        LetterSpacingUtils.applyLetterSpacing(tvDescription)

        // icon
        Load.with(itemView.context).load(hashtag.logoImage).into(ivIcon)
        tvName.text = hashtag.displayName
        tvDescription.text = hashtag.description

        // isFollowed
        followLayout.isSelected = hashtag.isFollowed
        // This reads back the flag just set from isFollowed: followed rows hide the follow icon
        // and show already_followed, and others show the icon and show follow.
        if (followLayout.isSelected) {
            ivFollow.visibility = View.GONE
            tvFollow.text = itemView.context.resources.getString(R.string.already_followed)
        } else {
            ivFollow.visibility = View.VISIBLE
            tvFollow.text = itemView.context.resources.getString(R.string.follow)
        }

        // no follow button on the user's own circle
        followLayout.visibility = View.VISIBLE
        // Visibility was reset to VISIBLE just above, so a recycled row that was hidden for one's
        // own circle shows again, and a null ownerObj leaves the button visible.
        hashtag.ownerObj?.let {
            if(it.isMySelf()){
                followLayout.visibility = View.GONE
            }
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
                // The position passed is the one given to this bind, and with a null callback the
                // click is only tracked.
                onFollowClick(hashtag, position)
            }
        }

    }

}
