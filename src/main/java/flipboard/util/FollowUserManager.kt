/*
 * Follows or unfollows another user by id, and first sends users without a Flipboard account to
 * login. Following starts immediately, while unfollowing waits for a confirmation dialog. Results,
 * with errors counted as failures, go to private handlers that show a toast, post a
 * FollowUserEvent with the uid and the new state, and run the caller's callback. The caller
 * supplies the current state in isFollow, and this object keeps no follow state of its own.
 */
package flipboard.util

import android.content.DialogInterface
import android.widget.Toast
import flipboard.activities.FlipboardActivity
import flipboard.cn.R
import flipboard.event.FollowUserEvent
import flipboard.event.FollowUserInterface
import flipboard.gui.FLToast
import flipboard.gui.dialog.FLAlertDialog
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import org.greenrobot.eventbus.EventBus
import rx.functions.Action1

object FollowUserManager {

    fun followUser(activity: FlipboardActivity, uid: String, isFollow: Boolean, followUserInterface: FollowUserInterface, beforeFollow: (() -> Unit)? = null, beforeCancelFollow: (() -> Unit)? = null, onStartFollow: (() -> Unit)? = null, onFollowFail: (() -> Unit)? = null, onStartCancelFollow: (() -> Unit)?= null, onCancelFollowFail: (() -> Unit)? = null) {
        val user = FlipboardManager.instance.user
        // Without an account nothing is sent and none of the callbacks run.
        if (user.hasNoFlipboardAccount()) {
            //提示先登录
            Toast.makeText(activity, activity.resources.getString(R.string.please_login_register_account), Toast.LENGTH_SHORT).show()
            ActivityUtil.openLogin(activity, "post", false)
        } else {
            if (!isFollow) {
                // beforeFollow runs before the request is sent, whereas onStartFollow runs only on
                // a successful response.
                beforeFollow?.invoke()
                FlapClient.followFlipboard2(uid, true)
                        .subscribe(Action1 {
                            onFollowResult(activity, it.success, uid, followUserInterface, onStartFollow, onFollowFail)
                            // The preference defaults to true, so the notification check runs
                            // after the first follow response, whatever its success flag. The flag
                            // is then stored as false so later follows skip the check. An errored
                            // request leaves it untouched.
                            if (SharePreferencesUtils.getBoolean2(activity, "key_first_follow_user", true)) {
                                FlipboardUtil.checkNotificationsEnabled(activity)
                            }
                            SharePreferencesUtils.putBoolean(activity, "key_first_follow_user", false)
                        }, Action1 {
                            onFollowResult(activity, false, uid, followUserInterface, onStartFollow, onFollowFail)
                        })
            } else {
                //取消之前弹窗提示
                activity.showDialog(FLAlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.are_you_sure_cancel_follow))
                        .setPositiveButton(activity.getString(R.string.button_confirm), DialogInterface.OnClickListener { dialog, which ->
                            activity.dismissDialog(dialog)
                            // Runs only once the user confirms, just before the unfollow request
                            // is sent.
                            beforeCancelFollow?.invoke()
                            FlapClient.unfollowFlipboard2(uid)
                                    .subscribe(Action1 { onCancelFollowResult(activity, it.success, uid, followUserInterface, onStartCancelFollow, onCancelFollowFail) }, Action1 { onCancelFollowResult(activity, false, uid, followUserInterface, onStartCancelFollow, onCancelFollowFail) })
                        })
                        .setNegativeButton(activity.getString(R.string.button_cancel), DialogInterface.OnClickListener { dialog, which -> activity.dismissDialog(dialog) }))
            }
        }
    }

    private fun onFollowResult(activity: FlipboardActivity, success: Boolean, uid: String, fui: FollowUserInterface, onFollow: (() -> Unit)?, onFollowFail: (() -> Unit)?) {
        if (success) {
            //更新UI
            FLToast.showSuccessToast(activity, activity.getString(R.string.follow_success))

            // The event carries true here and false on unfollow, with the uid, so subscribers can
            // tell which user changed and in which direction.
            EventBus.getDefault().post(FollowUserEvent(uid, true, fui))

            onFollow?.invoke()
        } else {
            //直接吐司
            FLToast.showFailureToast(activity, activity.getString(R.string.follow_fail))

            onFollowFail?.invoke()
        }
    }

    private fun onCancelFollowResult(activity: FlipboardActivity, success: Boolean, uid: String, fui: FollowUserInterface, onStartCancelFollow: (() -> Unit)?,
                                     onCancelFollowFail: (() -> Unit)?) {
        if (success) {
            FLToast.showSuccessToast(activity, activity.getString(R.string.cancel_follow_success))
            EventBus.getDefault().post(FollowUserEvent(uid, false, fui))
            onStartCancelFollow?.invoke()
        } else {
            FLToast.showFailureToast(activity, activity.getString(R.string.cancel_follow_fail))
            onCancelFollowFail?.invoke()
        }
    }

}
