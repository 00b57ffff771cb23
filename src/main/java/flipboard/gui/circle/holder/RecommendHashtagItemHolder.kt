/*
 * Renders one recommended hashtag circle in a RecyclerView row: title, member and post counts,
 * follow button, a "new" badge, logo, up to four cover images and up to eight member avatars. bind
 * fills every view and installs the click listeners. The follow button calls FlapClient and
 * records the result in FollowCircleManager, and that cache also decides the button's state on
 * each bind. boundItem is shared between bind and the asynchronous follow callback, so bind must
 * set it before any request can complete.
 */
package flipboard.gui.circle.holder

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import flipboard.activities.FlipboardActivity
import flipboard.cn.R
import flipboard.event.FollowUserInterface
import flipboard.gui.dialog.FLAlertDialog
import flipboard.gui.dialog.HostFollowFragment
import flipboard.gui.view.avaterautoscrollview.AvatarAutoScrollView
import flipboard.io.GlideApp
import flipboard.model.HashtagStatusesResponse.Item
import flipboard.model.HashtagStatusesResponse.ItemX
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.util.ActivityUtil
import flipboard.util.FollowCircleManager
import flipboard.util.FollowUserManager
import flipboard.util.GlideCircleTransform
import flipboard.util.Load
import flipboard.util.SharePreferencesUtils
import flipboard.util.UsageEventUtils
import flipboard.util.isNotNullOrEmpty
import rx.functions.Action1
import kotlin.math.min

class RecommendHashtagItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView), FollowUserInterface {

    /**
     * Identity of the item most recently bound; the follow callback compares against it so that a
     * reply arriving after this holder was recycled does not restyle another item's button.
     */
    private var boundItem: ItemX? = null

    /**
     * function is invoked with the item only after a follow request succeeds; it is not called on
     * unfollow.
     */
    fun bind(item: ItemX, function:((Item)->Unit)? = null) {
        boundItem = item
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
        val tvNumber = itemView.findViewById<TextView>(R.id.tv_number)
        val tvFollow = itemView.findViewById<TextView>(R.id.tv_follow)
        val lytHashtag = itemView.findViewById<LinearLayout>(R.id.lyt_hashtag)
        val ivHashtagIcon1 = itemView.findViewById<ImageView>(R.id.iv_hashtag_icon_1)
        val ivHashtagIcon2 = itemView.findViewById<ImageView>(R.id.iv_hashtag_icon_2)
        val ivHashtagIcon3 = itemView.findViewById<ImageView>(R.id.iv_hashtag_icon_3)
        val ivHashtagIcon4 = itemView.findViewById<ImageView>(R.id.iv_hashtag_icon_4)
        val ivHashtagIcon = itemView.findViewById<ImageView>(R.id.iv_hashtag_icon)
        val ivNewIcon = itemView.findViewById<ImageView>(R.id.iv_new_icon)
        val avatarScrollView = itemView.findViewById<AvatarAutoScrollView>(R.id.avatar_scroll_view)

        tvTitle.text = item.displayName
        tvNumber.text = "${item.flMemberCount}参与 · ${item.statusCount}条想法"
        // State comes from FollowCircleManager rather than the item, so text, selection and colour
        // all reflect the locally cached follow state.
        val isFollowed = FollowCircleManager.isFollowed(item.hashtagId)
        tvFollow.text = itemView.context.resources.getString(if (isFollowed) R.string.already_followed else R.string.add_follow)
        tvFollow.isSelected = isFollowed
        tvFollow.setTextColor(itemView.context.resources.getColor(if (isFollowed) R.color.white else R.color.black))
        // Treats createdAt as epoch milliseconds and truncates the age to whole days: 59.9 days
        // gives 59 and shows the badge, 60.0 gives 60 and hides it; a createdAt in the future
        // gives a negative age and also shows it.
        val isNewCircle = ((System.currentTimeMillis() - item.createdAt.toLong()) / (24 * 60 * 60 * 1000)) < 60
        ivNewIcon.visibility = if (isNewCircle) View.VISIBLE else View.GONE
        Load.with(itemView.context)
            .load(item.logoImage).into(ivHashtagIcon)
        lytHashtag.setOnClickListener {
            Tracker.onClick(it)
            // A null hashtagId is passed on as an empty string.
            ActivityUtil.openCircleById(itemView.context, item.hashtagId ?: "", "circlefeed")
        }

        tvFollow.setOnClickListener {
            Tracker.onClick(it)
            // Follow state is re-read at click time, not taken from bind, so a follow made
            // elsewhere since binding sends this click down the unfollow path.
            if (!FollowCircleManager.isFollowed(item.hashtagId)) {
                FlapClient.followHashtag2(item.hashtagId)
                        .subscribe({
                            UsageEventUtils.logCircleFollow("community_tab", item.hashtagId
                                    ?: "", item.displayName ?: "")
                            FollowCircleManager.setFollowed(item.hashtagId, true)

                            // Button is restyled only if this holder still shows the same item;
                            // the cache update above happens regardless.
                            if (boundItem === item) {
                                tvFollow.text = itemView.context?.resources?.getString(R.string.already_followed)
                                tvFollow.isSelected = true
                                tvFollow.setTextColor(itemView.context.resources.getColor(R.color.white))
                            }
                            function?.invoke(item)
                            // The host-follow prompt is skipped entirely once this preference is
                            // true.
                            if(!SharePreferencesUtils.getBoolean2(itemView.context, "key_is_follow_host_never_ask", false)) {
                                // Prompts only when an owner exists, is not yet followed and is
                                // not the signed-in user; a null ownerObj makes the comparison
                                // false.
                                if (item.ownerObj?.isFollowing == false && item.ownerObj.userid != FlipboardManager.instance.user.uid) {
                                    val hostFollowFragment = HostFollowFragment()
                                    hostFollowFragment.neverAsk = true
                                    hostFollowFragment.user = item.ownerObj

                                    // When the fragment closes, the owner is followed through
                                    // FollowUserManager with this holder as the
                                    // FollowUserInterface, passing the current isFollowing flag.
                                    hostFollowFragment.onClose = {
                                        FollowUserManager.followUser(itemView.context as FlipboardActivity,
                                                item.ownerObj.userid,
                                                item.ownerObj.isFollowing,
                                                this,
                                                null,
                                                null,
                                                {
                                                    // Flipping the local flag keeps the model
                                                    // consistent, so a later follow of this circle does
                                                    // not prompt again for the same owner.
                                                    item.ownerObj.isFollowing = !item.ownerObj.isFollowing
                                                })
                                    }
                                    // The prompt is shown only when the context is a
                                    // FlipboardActivity, which is also what the onClose cast
                                    // needs.
                                    if (itemView.context is FlipboardActivity) {
                                        hostFollowFragment.show((itemView.context as FlipboardActivity).supportFragmentManager, "HostFollowFragment")
                                    }
                                }
                            }
                        }, printErrorAction)
            } else {
                // The unfollow path requires the holder's context to be a FlipboardActivity; the
                // cast throws otherwise.
                val activity = (itemView.context as FlipboardActivity)
                activity.showAlertDialog(FLAlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.are_you_sure_cancel_follow))
                        .setPositiveButton(activity.getString(R.string.button_confirm)) { dialog, which ->
                            Tracker.onClick(dialog, which)
                            // The dialog closes before the request starts, so it never waits on
                            // the network.
                            activity.dismissDialog(dialog)
                            // On success the cache is cleared first, then the button is reset to
                            // its unfollowed look.
                            FlapClient.unfollowHashtag2(item.hashtagId).subscribe({
                                UsageEventUtils.logCircleUnfollow(item.hashtagId, item.displayName ?: "")
                                FollowCircleManager.setFollowed(item.hashtagId, false)
                                tvFollow.text = activity.resources?.getString(R.string.add_follow)
                                tvFollow.isSelected = false
                                tvFollow.setTextColor(itemView.context.resources.getColor(R.color.black))
                            }, printErrorAction)
                        }.setNegativeButton(activity.getString(R.string.button_cancel)) { dialog, which ->
                            Tracker.onClick(dialog, which)
                            activity.dismissDialog(dialog)
                        }
                )
            }
        }
        // Fills up to four cover slots from the first four images; with fewer images, the
        // remaining slots are cleared to the placeholder color.
        if (isNotNullOrEmpty(item.coverImages)){
            // Example: with two images, slots 1 and 2 load them and slots 3 and 4 go through
            // clearCover.
            Load.with(itemView.context)
                .load(item.coverImages[0]).placeholder(R.color.lightgray_background).into(ivHashtagIcon1)
            if (item.coverImages.size > 1) {
                Load.with(itemView.context)
                    .load(item.coverImages[1]).placeholder(R.color.lightgray_background).into(ivHashtagIcon2)
            } else clearCover(ivHashtagIcon2)
            if (item.coverImages.size > 2) {
                Load.with(itemView.context)
                    .load(item.coverImages[2]).placeholder(R.color.lightgray_background).into(ivHashtagIcon3)
            } else clearCover(ivHashtagIcon3)
            if (item.coverImages.size > 3) {
                Load.with(itemView.context)
                    .load(item.coverImages[3]).placeholder(R.color.lightgray_background).into(ivHashtagIcon4)
            } else clearCover(ivHashtagIcon4)
        } else {
            clearCover(ivHashtagIcon1)
            clearCover(ivHashtagIcon2)
            clearCover(ivHashtagIcon3)
            clearCover(ivHashtagIcon4)
        }

        // Old avatars are cleared on every bind, so an item with no logos shows none.
        avatarScrollView.removeAllViews()
        if (isNotNullOrEmpty(item.userLogo)) {
            avatarScrollView.canShowAnimator = false
            // At most eight avatars are added: twelve logos give eight views, three logos give
            // three.
            for (i in 0 until min(8, item.userLogo.size)) {
                val url = item.userLogo[i]
                // Each avatar gets its own inflated layout_head view, created without a parent and
                // attached by addView below.
                val layout = View.inflate(itemView.context, R.layout.layout_head, null)
                val imageView = layout.findViewById<ImageView>(R.id.iv_head)
                GlideApp.with(itemView.context).load(url)
                    .placeholder(R.drawable.avatar_default)
                    .transform(GlideCircleTransform(3, Color.WHITE))
                    .into(imageView)
                avatarScrollView.addView(layout)
            }
        }
    }

    /**
     * Clearing the Glide request first cancels any load still pending from a previous item, so a
     * late image cannot overwrite the placeholder in a recycled row.
     */
    private fun clearCover(imageView: ImageView) {
        GlideApp.with(itemView.context).clear(imageView)
        imageView.setImageResource(R.color.lightgray_background)
    }

    companion object {
        /**
         * Shared failure handler for both follow and unfollow requests; it only prints the stack
         * trace, so the button and cache keep their previous state on error.
         */
        private val printErrorAction = Action1<Throwable> {
            it.printStackTrace()
        }
    }
}
