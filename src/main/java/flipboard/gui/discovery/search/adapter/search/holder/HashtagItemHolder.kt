/*
 * Binds one hashtag search result: logo, name and description, plus a follow button whose label
 * and selected state follow isFollowed. Row taps and follow-button taps go to separate callbacks.
 * The follow button is hidden when the hashtag's owner object reports isMySelf.
 */
package flipboard.gui.discovery.search.adapter.search.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R
import flipboard.model.Hashtag
import flipboard.util.LetterSpacingUtils
import flipboard.util.Load

class HashtagItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        fun create(context: Context): RecyclerView.ViewHolder {
            return HashtagItemHolder(View.inflate(context, R.layout.holder_search_hashtag, null))
        }
    }

    fun bind(hashtag: Hashtag, onItemClick: ((Hashtag) -> Unit)?, onFollowClick: ((Hashtag) -> Unit)?) {
        val icon = itemView.findViewById<ImageView>(R.id.iv_hashtag_icon)
        val name = itemView.findViewById<TextView>(R.id.tv_circle_name)
        val description = itemView.findViewById<TextView>(R.id.tv_circle_description)
        val follow = itemView.findViewById<TextView>(R.id.tv_follow_circle)
        LetterSpacingUtils.applyLetterSpacing(description)
        Load.with(itemView.context).load(hashtag.logoImage).into(icon)
        name.text = hashtag.displayName
        description.text = hashtag.description
        // Label and selected state are set in both branches, so a recycled row never keeps the
        // previous hashtag's follow state.
        if (hashtag.isFollowed) {
            follow.text = "已关注"
            follow.isSelected = true
        } else {
            follow.text = "关注"
            follow.isSelected = false
        }
        // Visibility is reset to visible first because a recycled row may have been hidden for an
        // owned hashtag. A null owner leaves the button visible.
        follow.visibility = View.VISIBLE
        val ownerObj = hashtag.ownerObj
        if (ownerObj != null && ownerObj.isMySelf())
            follow.visibility = View.GONE

        itemView.setOnClickListener {
            Tracker.onClick(it)
            onItemClick?.invoke(hashtag)
        }
        follow.setOnClickListener {
            Tracker.onClick(it)
            onFollowClick?.invoke(hashtag)
        }
    }
}
