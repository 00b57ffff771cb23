package flipboard.util

import android.content.DialogInterface
import flipboard.activities.FlipboardActivity
import flipboard.cn.R
import flipboard.event.FollowHashTagEvent
import flipboard.event.FollowHashTagInterface
import flipboard.event.FollowUserInterface
import flipboard.gui.FLToast
import flipboard.gui.dialog.FLAlertDialog
import flipboard.gui.dialog.HostFollowFragment
import flipboard.model.Hashtag
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import org.greenrobot.eventbus.EventBus
import rx.functions.Action1

/**
 * 关注圈子
 */

object FollowHashtagManager : FollowUserInterface{
    /**
     * Follows the hashtag directly when it is not followed yet; unfollowing first asks for
     * confirmation and only calls the server after the positive button.
     */
    fun followHashtag(activity: FlipboardActivity, hashtag: Hashtag ,followHashTagInterface: FollowHashTagInterface, onStartFollow: (() -> Unit)? = null, onFollowFail: (() -> Unit)? = null, onStartCancelFollow: (() -> Unit)?= null, onCancelFollowFail: (() -> Unit)? = null) {
        //没有关注过这个圈子
        if (!hashtag.isFollowed) {
            FlapClient.followHashtag2(hashtag.hashtagId)
                    .subscribe(Action1 {
                        // The callbacks are named the other way round in the helpers:
                        // onStartFollow runs only after the server reports success, and
                        // onFollowFail runs after a failure result or a stream error.
                        followHashtagResult(activity, hashtag,followHashTagInterface,it.success, true, onStartFollow, onFollowFail)
                    }, Action1 {
                        // A stream error takes the same path as a server reply with success false,
                        // so the caller sees one failure outcome either way.
                        followHashtagResult(activity, hashtag,followHashTagInterface,false, false, onStartFollow, onFollowFail)
                    })
        } else {
            //取消之前弹窗提示
            activity.showDialog(FLAlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.are_you_sure_cancel_follow))
                            .setPositiveButton(activity.getString(R.string.button_confirm), DialogInterface.OnClickListener { dialog, which ->
                                activity.dismissDialog(dialog)
                                FlapClient.unfollowHashtag2(hashtag.hashtagId)
                                        .subscribe(Action1 {
                                            onCancelFollowResult(activity,hashtag,followHashTagInterface,it.success,onStartCancelFollow, onCancelFollowFail)
                                        }, Action1 {
                                            onCancelFollowResult(activity, hashtag,followHashTagInterface,false, onStartCancelFollow, onCancelFollowFail)
                                        })
                            })
                            .setNegativeButton(activity.getString(R.string.button_cancel), DialogInterface.OnClickListener { dialog, which ->
                                activity.dismissDialog(dialog)
                            }))
        }
    }

    private fun followHashtagResult(activity: FlipboardActivity, hashtag: Hashtag,followHashTagInterface: FollowHashTagInterface,success: Boolean, followed: Boolean, onFollow: (() -> Unit)?, onFollowFail: (() -> Unit)?) {
        if (success) {
            UsageEventUtils.logCircleFollow("", hashtag.hashtagId, hashtag.displayName)

            //更新UI
            FLToast.showSuccessToast(activity, activity.getString(R.string.follow_success))

            // Local state is updated only after the server confirms, so on failure isFollowed and
            // flMemberCount keep their old values.
            FollowCircleManager.setFollowed(hashtag.hashtagId, true)

            hashtag.isFollowed = true

            // The member count is adjusted locally instead of being fetched again; for example 41
            // members becomes 42 after a follow.
            hashtag.flMemberCount = hashtag.flMemberCount + 1

            onFollow?.invoke()

            // The event carries the caller's interface so listeners can tell which screen started
            // the change.
            EventBus.getDefault().post(FollowHashTagEvent(followHashTagInterface))

            val owner = hashtag.ownerObj

            //如果还没关注圈子主且圈子主不是自己，则显示 关注Ta的弹窗
            if (owner != null && !owner.isFollowing && owner.userid != FlipboardManager.instance.user.uid) {
                val hostFollowFragment = HostFollowFragment()
                hostFollowFragment.setUser(owner)
                // When the prompt closes, a follow request for the owner starts; owner.isFollowing
                // is flipped only once that request succeeds.
                hostFollowFragment.onClose = {
                    FollowUserManager.followUser(activity,owner.userid,owner.isFollowing,this, onStartFollow =  {
                        owner.isFollowing = !owner.isFollowing
                    })
                }
                activity.supportFragmentManager?.let { hostFollowFragment.show(it, "HostFollowFragment") }
            }
        } else {
            //直接吐司
            FLToast.showFailureToast(activity, activity.getString(R.string.follow_fail))

            onFollowFail?.invoke()
        }
    }

    private fun onCancelFollowResult(activity: FlipboardActivity?, hashtag: Hashtag,fhti: FollowHashTagInterface, success: Boolean, onStartCancelFollow: (() -> Unit)?, onCancelFollowFail: (() -> Unit)?) {
        if (success) {
            UsageEventUtils.logCircleUnfollow(hashtag.hashtagId, hashtag.displayName)
            FollowCircleManager.setFollowed(hashtag.hashtagId, false)
            FLToast.showSuccessToast(activity, activity?.getString(R.string.cancel_follow_success))

            // This mirrors the increment on follow; for example 42 becomes 41. The count has no
            // lower bound here.
            hashtag.flMemberCount = hashtag.flMemberCount - 1

            // Notifications are switched off together with the follow, so a later follow starts
            // with them off.
            hashtag.notificationSwitch = false

            hashtag.isFollowed = false

            EventBus.getDefault().post(FollowHashTagEvent(fhti))

            // This runs after the event is posted, so listeners have already seen the new state
            // when the caller's callback runs.
            onStartCancelFollow?.invoke()
        } else {
            onCancelFollowFail?.invoke()
            FLToast.showFailureToast(activity, activity?.getString(R.string.cancel_follow_fail))
        }
    }
}
