/*
 * Binds a user profile header row in a RecyclerView from a User: name, counts, description,
 * badges, avatar and follow state. It switches between an own-profile layout (edit button,
 * followed list) and a visitor layout (follow button). User actions are not handled here; they go
 * to optional callbacks from the caller, so a null callback makes its click a no-op. Follow state
 * comes from FollowManager rather than the User, and the optional animate callback runs last.
 */
package flipboard.gui.bigvprofile.holder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker

import flipboard.cn.R
import flipboard.model.User
import flipboard.util.ActivityUtil
import flipboard.util.FollowManager
import flipboard.util.Load
import flipboard.util.gone
import flipboard.util.invisible
import flipboard.util.showMuteDialog
import flipboard.util.visible

class BigVHeadHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Looked up once when the holder is created and kept across binds. It is read with safe calls
     * because findViewById returns null when the layout lacks the view, and it is handed to
     * animate as the info area.
     */
    var followEditorView = itemView.findViewById<View>(R.id.vg_follow_editor)

    fun bindUser(
        user: User,
        openBigVPhotoActivity: ((user: User) -> Unit)?,
        followBigVUser: ((scene: String) -> Unit)?,
        openBigVEditUserActivity: (() -> Unit)?,
        animate: ((accountCreatedBetweenDays: Int, vHeadLayout: View, infoAreaView: View, grayGradientView: View, bigOriginalHeadView: View) -> Unit)?
    ) {
        val headView = itemView.findViewById<ImageView>(R.id.iv_big_v_head)
        val nameView = itemView.findViewById<TextView>(R.id.tv_nickname)
        val tvVerifyInformation = itemView.findViewById<TextView>(R.id.tv_verify_information)
        val tvDescription = itemView.findViewById<TextView>(R.id.tv_description)
        val followedNumView = itemView.findViewById<TextView>(R.id.tv_followed_num)
        val followerNumView = itemView.findViewById<TextView>(R.id.tv_followers_num)
        val tvFValue = itemView.findViewById<TextView>(R.id.tv_f_value)
        val followView = itemView.findViewById<TextView>(R.id.tv_follow)
        val editView = itemView.findViewById<TextView>(R.id.tv_editor)
        val grayGradientView = itemView.findViewById<View>(R.id.vg_gray_view)
        val bigVIconView = itemView.findViewById<View>(R.id.iv_big_v_icon)
        val recommenderView = itemView.findViewById<View>(R.id.iv_recommender)
        val lytFollowed = itemView.findViewById<LinearLayout>(R.id.lyt_followed)
        val lytFollowers = itemView.findViewById<LinearLayout>(R.id.lyt_follower)
        val followedLineView = itemView.findViewById<View>(R.id.view_followed_line)
        // Hidden on every bind and shown again only when the user has the badge, so a reused
        // holder does not keep it from a previous user.
        val ivNoComment= itemView.findViewById<ImageView>(R.id.iv_no_comment)
        // The VIP icon collapses with gone, while the recommender mark below uses invisible and
        // keeps its layout space.
        if (user.isVip()) {
            bigVIconView.visible()
        } else {
            bigVIconView.gone()
        }
        if (user.isIntroducer) {
            recommenderView.visible()
        } else {
            recommenderView.invisible()
        }
        if (!user.description.isNullOrBlank()) {
            tvDescription.visibility = View.VISIBLE
            tvDescription.text = user.description
        } else {
            tvDescription.visibility = View.GONE
        }
        if (!user.introduction.isNullOrBlank()) {
            tvVerifyInformation.visibility = View.VISIBLE
            tvVerifyInformation.text = user.introduction
        } else {
            tvVerifyInformation.visibility = View.GONE
        }
        // Runs after the two checks above. When both texts are null or blank, it overrides the
        // GONE just set on the description and shows a fixed fallback text, so the header is never
        // left without a description line.
        if (user.description.isNullOrBlank() && user.introduction.isNullOrBlank()){
            tvDescription.visibility = View.VISIBLE
            tvDescription.text = "这个人很懒什么都没留下～"
        }
        Load.with(itemView.context).load(user.imageUrl).placeholder(R.drawable.avatar_default_rectangle).into(headView)
        nameView.text = user.displayName
        followerNumView.text = user.followersCount.toString()
        tvFValue.text = user.fscore.toString()
        ivNoComment.gone()
        // Only a badge with id nocomment and show set to true reveals the icon. If several badges
        // match, the click listener of the last one wins.
        user.badges?.forEach { badge ->
            if (badge.id == "nocomment" && badge.show) {
                ivNoComment.visible()
                ivNoComment.setOnClickListener{
                    Tracker.onClick(it)
                    showMuteDialog(itemView.context, badge.data.expiredAt,user.isMySelf())
                }
            }
        }
        headView.setOnClickListener {
            Tracker.onClick(it)
            openBigVPhotoActivity?.invoke(user)
        }
        // Selection mirrors FollowManager's record for this user id, and the label is chosen from
        // it: selected shows the already-followed text, otherwise the follow text.
        followView.isSelected = FollowManager.isFollowed(user.userid)
        if (followView.isSelected) {
            followView.text = itemView.context.resources.getString(R.string.already_followed)
        } else {
            followView.text = itemView.context.resources.getString(R.string.follow)
        }
        // Own profile shows the followed count and edit button and hides the follow controls. The
        // followed and follower rows get click handlers only in this branch.
        if (user.isMySelf()) {
            followedNumView.text = user.followObjectCount.toString()
            followEditorView?.visibility = View.GONE
            followView.visibility = View.GONE
            editView.visibility = View.VISIBLE
            lytFollowed.visibility = View.VISIBLE
            followedLineView.visibility = View.VISIBLE
            lytFollowed.setOnClickListener {
                Tracker.onClick(it)
                ActivityUtil.openMyFollow(itemView.context)
            }
            lytFollowers.setOnClickListener{
                Tracker.onClick(it)
                // Page type 1 opens the list of the user's followers.
                ActivityUtil.openFollowList(itemView.context, pageType = 1)
            }
        } else {
            followEditorView?.visibility = View.VISIBLE
            followView.visibility = View.VISIBLE
            editView.visibility = View.GONE
            lytFollowed.visibility = View.GONE
            followedLineView.visibility = View.GONE
        }
        // Both listeners are set whatever the visibility. The scene string marks the header as the
        // source, unlike profile_bottom from the tail holder.
        followView.setOnClickListener {
            Tracker.onClick(it)
            followBigVUser?.invoke("profile_main")
        }
        editView.setOnClickListener {
            Tracker.onClick(it)
            openBigVEditUserActivity?.invoke()
        }
        // Called last so the animation sees final content. itemView goes in as the header layout,
        // followEditorView as the info area and the avatar as the large head view.
        animate?.invoke(user.accountCreatedBetweenDays, itemView, followEditorView, grayGradientView, headView)
    }

    companion object
}
