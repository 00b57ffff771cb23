/*
 * Hosts a preference screen for a background-limit setting and applies the saved choice when the
 * screen closes. When the activity finishes it reads the preference from default shared
 * preferences. If the preference is on, it returns RESULT_OK, disables a named component,
 * unregisters push on the server and stops the push services. If the preference is off, it returns
 * RESULT_CANCELED, re-enables that component and starts the push services. The normalLaunch flag,
 * set in onCreate, is the only state carried to finish, where it decides whether the process is
 * killed.
 */
package flipboard.activities

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.preference.PreferenceManager
import com.xiaomi.mipush.sdk.MessageHandleService
import com.xiaomi.mipush.sdk.PushMessageHandler
import com.xiaomi.push.service.XMPushService
import flipboard.cn.R
import flipboard.gui.actionbar.FLToolbar
import flipboard.service.FlipboardManager
import flipboard.service.PushServiceManager

class PureBackgroundSettingActivity : FlipboardActivity() {
    private var normalLaunch = true

    override fun getPageName(): String
        = "PushSettingActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_container_with_toolbar_inverted)
        val mToolBar = findViewById(R.id.toolbar) as FLToolbar
        mToolBar.setTitle(R.string.settings_vc_title)
        setSupportActionBar(mToolBar)

        // normalLaunch is false only when the activity was started with the limited-background
        // request action; any other action, or none, counts as a normal launch.
        normalLaunch = "com.oasisfeng.greenify.intent.action.REQUEST_LIMITED_BACKGROUND" != intent.action

        // On recreation the fragment manager restores the existing fragment, so adding one only on
        // a fresh start avoids stacking a second copy.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, SettingFragment())
                    .commit()
        }
    }

    /**
     * Every way of closing the screen, back navigation included, runs this logic; a preference
     * that was never set reads as false and takes the else branch.
     */
    override fun finish() {
        //退出后改setting
        val enableBackground = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.pref_key_background_limit), false)

        if (enableBackground) {
            setResult(Activity.RESULT_OK)

            // The component state is the inverse of the preference: limit on disables the
            // component, limit off enables it.
            setBackgroundLimitEnabled(false)

            //优先结束推送
            FlipboardManager.instance.getPushServiceManager().unregisterOnServer(FlipboardManager.instance.user.uid)

            //小米推送
            stopService(Intent(this, XMPushService::class.java))
            stopService(Intent(this, PushMessageHandler::class.java))
            stopService(Intent(this, MessageHandleService::class.java))
            FlipboardManager.instance.getPushServiceManager()
            PushServiceManager.stopPushServices()
            // When the kill happens, super.finish() runs first so the result is delivered before the
            // process ends.
            if (!normalLaunch) {
                super.finish()
                android.os.Process.killProcess(android.os.Process.myPid())
                return
            }
        } else {
            setResult(Activity.RESULT_CANCELED)
            setBackgroundLimitEnabled(true)

            FlipboardManager.instance.getPushServiceManager()
            PushServiceManager.startPushServices()
        }

        super.finish()
    }

    /**
     * 设置静默活动的状态
     */
    private fun setBackgroundLimitEnabled(isEnable: Boolean) {
        // The component is looked up by a fixed class-name string in this package, and
        // DONT_KILL_APP keeps the running process alive while its state changes.
        val mCN = ComponentName(this, "flipboard.cn.background_limit_settings")
        if (isEnable) packageManager.setComponentEnabledSetting(mCN,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
        else packageManager.setComponentEnabledSetting(mCN,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
    }
}
