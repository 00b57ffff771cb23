/*
 * Fills one recommended-hashtag card with the hashtag's title, counts, badges and logo, up to four
 * cover images and up to eight member avatars. Tapping the hashtag area opens the circle, and the
 * button toggles follow state. Follow state is read from FollowCircleManager when the card is
 * bound and again on every click. It is written back, and the button's text, selection and color
 * changed, only inside a request's success callback. A successful follow can also offer to follow
 * the hashtag owner. Because holders are recycled, the image slots and avatar views are reset on
 * each bind before new content is loaded.
 */
package flipboard.gui.circle.holder

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import flipboard.activities.FlipboardActivity
import flipboard.cn.R
import flipboard.event.FollowUserInterface
import flipboard.gui.dialog.FLAlertDialog
import flipboard.gui.dialog.HostFollowFragment
import flipboard.gui.view.avaterautoscrollview.AvatarAutoScrollView
import flipboard.io.GlideApp
import flipboard.model.HashtagStatusesResponse
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.util.ActivityUtil
import flipboard.util.FollowCircleManager
import flipboard.util.FollowUserManager
import flipboard.util.GlideCircleTransform
import flipboard.util.Load
import flipboard.util.UsageEventUtils
import flipboard.util.isNotNullOrEmpty
import kotlin.math.min

/**
 * The holder passes itself as the callback argument when the owner prompt closes and
 * FollowUserManager.followUser is called.
 */
class RecommendHashtagItemUpdateHolder(itemView: View) : RecyclerView.ViewHolder(itemView), FollowUserInterface {

    companion object {
    }

    @SuppressLint("SetTextI18n")
    fun bindData(item: HashtagStatusesResponse.ItemX) {
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
        val tvNumber = itemView.findViewById<TextView>(R.id.tv_number)
        //头条标识
        val tvTagNews = itemView.findViewById<TextView>(R.id.tv_tag_new)
        val btnFollow = itemView.findViewById<TextView>(R.id.tv_follow)
        val lytHashtag = itemView.findViewById<LinearLayout>(R.id.lyt_hashtag)
        val ivHashtagIcon1 = itemView.findViewById<ImageView>(R.id.iv_hashtag_icon_1)
        val ivHashtagIcon2 = itemView.findViewById<ImageView>(R.id.iv_hashtag_icon_2)
        val ivHashtagIcon3 = itemView.findViewById<ImageView>(R.id.iv_hashtag_icon_3)
        val ivHashtagIcon4 = itemView.findViewById<ImageView>(R.id.iv_hashtag_icon_4)
        val ivHashtagIcon = itemView.findViewById<ImageView>(R.id.iv_hashtag_icon)
        val ivNewIcon = itemView.findViewById<ImageView>(R.id.iv_new_icon)
        val tvAvatar = itemView.findViewById<AvatarAutoScrollView>(R.id.avatar_scroll_view)
        val tvDescription = itemView.findViewById<TextView>(R.id.tv_description)

        tvTitle.text = item.displayName
        tvDescription.text = item.description
        // For example, flMemberCount 120 and statusCount 35 produce "120参与 · 35条想法".
        tvNumber.text = item.flMemberCount.toString() + "参与 · ${item.statusCount}条想法"
        tvTagNews.visibility = if (item.isShowPublicationBadge) View.VISIBLE else View.GONE
        // age of the hashtag in days
        ivNewIcon.visibility = if ((System.currentTimeMillis() - item.createdAt.toLong()) / (1000 * 60 * 60 * 24) < 60) View.VISIBLE else View.GONE
        Load.with(
            itemView.context
        ).load(item.logoImage).into(ivHashtagIcon)
        // A null hashtagId becomes an empty string before it is passed to openCircle, and the
        // source tag is always "circlefeed".
        lytHashtag.setOnClickListener {
            ActivityUtil.openCircle(
                itemView.context,
                item.hashtagId ?: "", "circlefeed"
            )
        }
        // The initial label comes from the FollowCircleManager cache, not from a field on the
        // item, so it matches what other screens have written there.
        val followed = FollowCircleManager.isFollowed(item.hashtagId)
        btnFollow.text = itemView.context.resources.getString(if (followed) R.string.already_followed else R.string.add_follow)
        btnFollow.isSelected = followed
        btnFollow.setTextColor(itemView.context.resources.getColor(if (followed) R.color.white else R.color.black))
        btnFollow.setOnClickListener {
            // State is read again at click time instead of reusing the bound value, so a follow or
            // unfollow done after binding picks the right branch.
            if (!FollowCircleManager.isFollowed(item.hashtagId)) {
                //关注
                FlapClient.followHashtag2(item.hashtagId)
                    .subscribe({
                        UsageEventUtils.logCircleFollow(
                            "community_tab",
                            item.hashtagId ?: "", item.displayName ?: ""
                        )
                        // The cache and button change only after the server accepts the request.
                        // On error only the stack trace is printed, and the button keeps its old
                        // label.
                        FollowCircleManager.setFollowed(item.hashtagId, true)
                        btnFollow.text = itemView.context?.resources?.getString(R.string.already_followed)
                        btnFollow.isSelected = true
                        btnFollow.setTextColor(itemView.context.resources.getColor(R.color.white))

                        //关注话题主
                        val owner = item.ownerObj
                        // The owner prompt appears only when the item has an owner whom the user
                        // does not follow yet.
                        if (owner != null && !owner.isFollowing) {
                            val userId = owner.userid
                            // Users who own the hashtag are not asked to follow themselves.
                            if (userId != FlipboardManager.instance.user.uid) {
                                val fragment = HostFollowFragment()
                                fragment.neverAsk = true
                                fragment.user = owner
                                // Closing the prompt calls followUser with the owner's current
                                // isFollowing, which is false on this path, and casts the context
                                // to FlipboardActivity.
                                fragment.onClose = {
                                    FollowUserManager
                                        .followUser(
                                            itemView.context as FlipboardActivity,
                                            owner.userid,
                                            owner.isFollowing,
                                            this
                                        )
                                }
                                // When the context is not a FlipboardActivity, the prompt is
                                // skipped entirely and the hashtag follow still stands.
                                if (itemView.context is FlipboardActivity) {
                                    val fm = (itemView.context as FlipboardActivity).supportFragmentManager
                                    if (fm != null) {
                                        fragment.show(fm, "HostFollowFragment")
                                    }
                                }
                            }
                        }
                    },{
                        it.printStackTrace()
                    })
            } else {
                //取消关注
                val activity = itemView.context as FlipboardActivity
                // Unfollowing needs confirmation. The positive button closes the dialog before
                // sending the request, and the negative button only closes it.
                val dialog = FLAlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.are_you_sure_cancel_follow))
                    .setPositiveButton(
                        activity.getString(R.string.button_confirm),
                        DialogInterface.OnClickListener { dialog, which ->
                            activity.closeDialog(dialog)

                            // The request starts only after confirmation. Its success handler
                            // mirrors the follow path in reverse and resets the button to the
                            // add-follow label and black text.
                            FlapClient.unfollowHashtag2(item.hashtagId)
                                .subscribe({ response ->
                                    UsageEventUtils.logCircleUnfollow(
                                        item.hashtagId,
                                        item.displayName ?: ""
                                    )

                                    // As with following, the cache changes only on success, so a
                                    // failed unfollow leaves the card showing as followed.
                                    FollowCircleManager.setFollowed(item.hashtagId, false)
                                    btnFollow.text = activity.resources?.getString(R.string.add_follow)
                                    btnFollow.isSelected = false
                                    btnFollow.setTextColor(itemView.context.resources.getColor(R.color.black))
                                },{
                                    it.printStackTrace()
                                })
                        })
                    .setNegativeButton(
                        activity.getString(R.string.button_cancel),
                        DialogInterface.OnClickListener { dialog, which ->
                            activity.closeDialog(
                                dialog
                            )
                        })
                activity.showAlertDialog(dialog)
            }
        }

        //多图
        for (slot in listOf(ivHashtagIcon1, ivHashtagIcon2, ivHashtagIcon3, ivHashtagIcon4)) {
            // Clearing each slot through Glide cancels any pending load for it, so a late image
            // from the previously bound item cannot land in a recycled holder.
            GlideApp.with(itemView.context).clear(slot)
            slot.setImageDrawable(null)
        }
        // When coverImages is null or empty, all four slots stay blank after the reset above.
        if (isNotNullOrEmpty(item.coverImages)) {
            // Up to four cover images fill the four slots in order. Slots beyond the list size are
            // cleared above and stay empty.
            Load.with(
                itemView.context
            ).load(item.coverImages[0]).placeholder(R.color.lightgray_background).into(ivHashtagIcon1)
            // Each index is guarded by size, so a list of two fills slots 1 and 2 and leaves slots
            // 3 and 4 empty.
            if (item.coverImages.size > 1) {
                Load.with(
                    itemView.context
                ).load(item.coverImages[1]).placeholder(R.color.lightgray_background).into(ivHashtagIcon2)
            }

            if (item.coverImages.size > 2) {
                Load.with(
                    itemView.context
                ).load(item.coverImages[2]).placeholder(R.color.lightgray_background).into(ivHashtagIcon3)
            }

            if (item.coverImages.size > 3) {
                Load.with(
                    itemView.context
                ).load(item.coverImages[3]).placeholder(R.color.lightgray_background).into(ivHashtagIcon4)
            }
        }

        //用户头像
        tvAvatar.removeAllViews()
        if (isNotNullOrEmpty(item.userLogo)) {
            // Old avatar views are cleared before adding new ones so a recycled holder does not
            // pile them up. At most 8 avatars are added, so a list of 12 shows 8. When userLogo is
            // empty, no avatars are shown.
            tvAvatar.canShowAnimator = false
            // The loop bound is min(8, size), so a list of 3 adds 3 avatars.
            for (i in 0 until min(8, item.userLogo.size)) {
                val userLogo = item.userLogo[i]
                // Each avatar gets its own inflated layout_head view with no parent, and that view
                // is attached to the scroll view by addView below.
                val view = View.inflate(
                    itemView.context,
                    R.layout.layout_head,
                    null
                )
                val avatar = view.findViewById<ImageView>(R.id.iv_head)
                // Each avatar is shown with a circular transform and a white color argument, and
                // avatar_default appears while it loads.
                GlideApp.with(itemView.context).load(userLogo).placeholder(R.drawable.avatar_default)
                    .transform(GlideCircleTransform(3, Color.WHITE))
                    .into(avatar)
                tvAvatar.addView(view)
            }
        }

    }

}
