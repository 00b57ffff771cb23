/*
 * Decides whether the signed-in user must link a phone number before going on and, if so, shows a
 * dialog; a true result tells the caller to stop the current action.
 */
package flipboard.util

import android.content.Intent
import flipboard.activities.ChangePhoneNumberActivity
import flipboard.activities.FlipboardActivity
import flipboard.app.UserInfoManager
import flipboard.cn.R
import flipboard.gui.dialog.FLAlertDialog
import flipboard.service.FlipboardManager

object BindPhoneNumManager {

    fun needBindNewPhoneNum(activity: FlipboardActivity): Boolean {
        val account = FlipboardManager.instance.user.getAccountForService("flipboard")
        val phone = account?.mobile
        // A dialog appears only when the "flipboard" service account has a null or blank mobile
        // and UserInfoManager also reports no linked mobile; in every other case the method
        // returns false.
        if (phone == null || phone.isBlank()) {
            if (!UserInfoManager.instance.isMobileLinked) {
                when {
                    // Publishers get a notice that their profile is still under review, with no
                    // way to bind from here, yet the caller is still told to stop.
                    UserInfoManager.instance.isPublisher -> {
                        FLAlertDialog.Builder(activity)
                            .setMessage("您的资料尚在审核中")
                            .setTitle("初次审核完成后即可在示例App中发布内容")
                            .setPositiveButton("知道了", null)
                            .show()
                        // True is returned as soon as the dialog is shown, before the user taps
                        // anything, because show does not wait for an answer.
                        return true
                    }
                    else -> {
                        FLAlertDialog.Builder(activity)
                            .setMessage("绑定手机号")
                            .setTitle("根据国家法规对账号实名要求，进行下一步操作前，请先绑定手机号")
                            .setNegativeButtonRes(R.string.cancel_button, null)
                            .setPositiveButton("去绑定") { _, _ ->
                                val intent = Intent(activity, ChangePhoneNumberActivity::class.java)
                                intent.putExtra("phoneBindState", false)
                                activity.startActivity(intent)
                            }.show()
                        return true
                    }
                }
            }
        }
        return false
    }
}
