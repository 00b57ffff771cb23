package flipboard.usage

import android.content.Context
import android.os.Build
import com.tendcloud.tenddata.TCAgent
import flipboard.app.FlipboardApplication
import flipboard.cn.UserInterestsTracker
import flipboard.service.FlipboardManager
import flipboard.service.isUsingBundle
import flipboard.toolbox.AndroidUtil
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.Log
import flipboard.util.appMode
import flipboard.util.isLoggingEnabled

/**
 * 与 TalkingData 的联动
 *
 */

object TalkingDataHelper {

    lateinit var appContext: Context
    private val log = Log.getLog("TalkingDataHelper", isLoggingEnabled)
    var enabled = false

    @JvmStatic
    fun setGlobalProperties() {
        // Nothing is sent unless a user is logged in and enabled is true, so this must be called
        // again after login or after enabling.
        if (FlipboardManager.instance.user.isLoggedIn() && enabled) {
            val flipboardAccount = FlipboardManager.instance.user.getAccount("flipboard")
            // Account or profile may be missing; each field falls back to an empty string rather
            // than skipping the key.
            val username = flipboardAccount?.profile?.screenname ?: ""
            TCAgent.setGlobalKV("name", username)
            val email = flipboardAccount?.profile?.email ?: ""
            TCAgent.setGlobalKV("email", email)
            val avatar = flipboardAccount?.getAvatarUrl() ?: ""
            TCAgent.setGlobalKV("avatar", avatar)
            val pushGroup = UserInterestsTracker.instance.getPushGroup()
            TCAgent.setGlobalKV("push_group", pushGroup)
            TCAgent.setGlobalKV("device_type", if (FlipboardApplication.instance.isTablet) "tablet" else "phone")
            TCAgent.setGlobalKV("bundle_status", isUsingBundle())
            TCAgent.setGlobalKV("model", Build.MODEL)
            FlipboardUsageManager.getInstance()
            TCAgent.setGlobalKV("prod_type", UsageEvent.ProductType.android)
            // The userId is stringified, so a null id is sent as "null".
            TCAgent.setGlobalKV("uid", FlipboardUsageManager.getInstance().userId.toString())
            TCAgent.setGlobalKV("os_version", Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT)
            FlipboardUsageManager.getInstance()
            TCAgent.setGlobalKV("appmode", appMode)
            // Reads appContext, which is lateinit; calling this before it is assigned throws.
            TCAgent.setGlobalKV("app_version", AndroidUtil.getVersionName(appContext))
            FlipboardUsageManager.getInstance()
            TCAgent.setGlobalKV("unique_id", FlipboardManager.instance.uniqueId)
        }
    }
}
