/*
 * Fills one horizontal-list card for a recommended user: avatar, name, intro text, a badge for the
 * "vip" verified type, and a follow toggle whose label tracks the item's isFollowing flag. Tapping
 * the toggle follows at once, or unfollows only after a confirmation dialog; each call updates the
 * view and the shared data item only on success. Tapping the card opens the user's profile.
 */
package flipboard.gui.circle.holder

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker

import flipboard.activities.FlipboardActivity
import flipboard.cn.R
import flipboard.gui.dialog.FLAlertDialog
import flipboard.model.HashtagStatusesResponse
import flipboard.service.FlapClient
import flipboard.toolbox.AndroidUtil
import flipboard.util.ActivityUtil
import flipboard.util.FlipboardUtil
import flipboard.util.LetterSpacingUtils
import flipboard.util.Load
import flipboard.util.SharePreferencesUtils
import flipboard.util.UsageEventUtils
import flipboard.util.setItemMargin
import flipboard.util.setLastItemMargin

/**
这是关注列表推荐关注
 */
class RecommendFollowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Views are looked up on every bind, so the method can be called again on a recycled holder;
     * position and itemCount only choose the outer margin.
     */
    fun bind(data: HashtagStatusesResponse.ItemX, position: Int, itemCount: Int) {
        val containerRL = itemView.findViewById<RelativeLayout>(R.id.container)
        val userIcon = itemView.findViewById<ImageView>(R.id.iv_head)
        val userName = itemView.findViewById<TextView>(R.id.tv_nickname)
        val introText = itemView.findViewById<TextView>(R.id.tv_description)
        val followView = itemView.findViewById<TextView>(R.id.tv_follow)
        val bigVIcon = itemView.findViewById<ImageView>(R.id.iv_big_v_icon)
        Load.with(itemView.context).load(data.imageUrl)
            .placeholder(R.drawable.avatar_default_rectangle).into(userIcon)
        userName.text = data.displayName
        // Introduction wins when it is non-null, even if empty; description is used only when
        // introduction is null.
        introText.text = if (data.introduction != null) data.introduction else data.description
        LetterSpacingUtils.applyLetterSpacing(introText)
        val verifiedType = data.verifiedType
        if (verifiedType == "vip") {
            bigVIcon.visibility = View.VISIBLE
        } else {
            bigVIcon.visibility = View.GONE
        }
        // A null isFollowing counts as not followed; the selected state doubles as the follow flag
        // read by the click handler below.
        followView.isSelected = data.isFollowing ?: false
        val context = itemView.context
        if (followView.isSelected) {
            followView.text = context.resources.getString(R.string.already_followed)
        } else {
            followView.text = context.resources.getString(R.string.add_follow)
        }
        // With 5 items, only position 4 gets the last-item margin, both using 12dp.
        if (position == itemCount - 1) {
            setLastItemMargin(containerRL, AndroidUtil.dpToPx(itemView.context, 12f))
        } else {
            setItemMargin(containerRL, AndroidUtil.dpToPx(itemView.context, 12f))
        }
        followView.setOnClickListener {
            Tracker.onClick(it)
            if (followView.isSelected) {
                // Needs the view's context to be a FlipboardActivity, otherwise the cast throws.
                val activity = itemView.context as FlipboardActivity
                activity.showAlertDialog(
                    FLAlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.are_you_sure_cancel_follow))
                        .setPositiveButton(
                            activity.getString(R.string.button_confirm)
                        ) { dialogInterface, i ->
                            Tracker.onClick(dialogInterface, i)
                            activity?.safeDismiss(dialogInterface)
                            FlapClient.unfollowFlipboard2(data.userid)
                                .subscribe({
                                    // The view and data.isFollowing are changed together, so a
                                    // later bind of this item shows the new state; on failure both
                                    // stay unchanged and the error is only printed.
                                    followView.isSelected = false
                                    data.isFollowing = false
                                    followView.text = context.resources.getString(R.string.add_follow)
                                    UsageEventUtils.logProfileUnfollow(data.userid ?: "", "rec_userlist")
                                }, {
                                    it.printStackTrace()
                                })
                        }
                        .setNegativeButton(
                            activity.getString(R.string.button_cancel)
                        ) { dialogInterface, i ->
                            Tracker.onClick(dialogInterface, i)
                            activity?.safeDismiss(dialogInterface)
                        }
                )
            } else {
                FlapClient.followFlipboard2(data.userid, false)
                    .subscribe({
                        followView.isSelected = true
                        data.isFollowing = true
                        followView.text = context.resources.getString(R.string.already_followed)
                        // The flag defaults to true, so the notification check runs only on the
                        // first successful follow; it is then stored as false.
                        if (SharePreferencesUtils.getBoolean2(itemView.context, "key_first_follow_user", true)) {
                            FlipboardUtil.checkNotificationsEnabled((itemView.context) as FlipboardActivity)
                        }
                        SharePreferencesUtils.putBoolean(
                            itemView.context, "key_first_follow_user", false
                        )
                        // A null userid is logged as an empty string.
                        UsageEventUtils.logProfileFollow(data.userid ?: "", "rec_userlist")
                    }, {
                        it.printStackTrace()
                    })
            }
        }
        containerRL.setOnClickListener {
            Tracker.onClick(it)
            // A null userid is passed on as an empty string.
            ActivityUtil.openBigVProfile(itemView.context, data.userid ?:"","community_tab")
        }
    }

    companion object {
        /** The row layout RecommendFollowAdapter inflates for each recommended user. */
        val layoutId = R.layout.recommend_follow_holder
    }
}
