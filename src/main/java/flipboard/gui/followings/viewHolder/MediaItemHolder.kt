/*
 * Binds one followed-source row: a circular avatar, a name, an optional description and a follow
 * button. When the row at position 0 is bound, its section is also added to the user through
 * FlipboardManager. Tapping any row opens that section by its remote id.
 */
package flipboard.gui.followings.viewHolder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import flipboard.app.DeepLinkRouter
import flipboard.cn.R
import flipboard.gui.FollowButton
import flipboard.io.GlideApp
import flipboard.model.FeedSectionLink
import flipboard.model.ProfileSection
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.GlideCircleTransform
import flipboard.util.hide
import flipboard.util.show

internal class MediaItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val avatarView: ImageView = itemView.findViewById(R.id.iv_avatar)
    private val followButton: FollowButton = itemView.findViewById(R.id.tv_follow)
    private val nameView: TextView = itemView.findViewById(R.id.tv_name)
    private val descriptionView: TextView = itemView.findViewById(R.id.tv_description)

    fun onBindViewHolder(data: ProfileSection, i: Int) {
        // A null or blank author image falls back to the cover image. For example, authorImageURL
        // "" loads coverImageURL.
        val avatarUrl = data.authorImageURL.takeUnless { it.isNullOrBlank() } ?: data.coverImageURL
        GlideApp.with(itemView.context).load(avatarUrl).placeholder(R.drawable.avatar_default).transform(GlideCircleTransform(3, -0x1)).into(avatarView)
        nameView.text = data.title
        if (data.desc.isNullOrBlank()) {
            hide(descriptionView)
        } else {
            show(descriptionView)
            descriptionView.text = data.desc
        }
        // Only the row at position 0 adds its section to the user, once per section id, so scrolling
        // back to the top does not repeat the call.
        if (i == 0 && addedSectionIds.add(data.remoteid)) {
            val sectionLink = FeedSectionLink()
            sectionLink.remoteid = data.remoteid
            sectionLink.title = data.title
            val section = Section(sectionLink)
            FlipboardManager.instance.user.addSection(section, true, true, "")
        }
        // The button gets a separate FeedSectionLink that carries only the remote id and the
        // title.
        val sectionLink = FeedSectionLink()
        sectionLink.remoteid = data.remoteid
        sectionLink.title = data.title
        followButton.sectionLink = sectionLink
        itemView.setOnClickListener {
            // A row whose remoteid is null does nothing when tapped.
            data.remoteid?.let { remoteid ->
                DeepLinkRouter.instance.openRemoteSection(remoteid, "following_list")
            }
        }
    }

    companion object {
        /**
         * Every holder in the process shares this set, and nothing here clears it. An id added
         * once is skipped by later binds of any list, and a null id can be recorded too.
         */
        private val addedSectionIds = mutableSetOf<String?>()
    }
}
