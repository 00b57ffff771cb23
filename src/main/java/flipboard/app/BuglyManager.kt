/*
 * Sets up Bugly crash reporting and the Beta upgrade module at startup. init stores the
 * application context and applies the Beta settings. It then builds a reporting strategy with the
 * channel, the version and the upload-process choice, starts Bugly and tags reports with the
 * account id. Debug mode follows FlipboardUtil.isCdnLogEnabled() throughout.
 */
package flipboard.app

import android.content.Context

import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.crashreport.CrashReport

import flipboard.cn.R
import flipboard.service.FlipboardManager
import flipboard.util.FlipboardUtil
import flipboard.util.accountId
import flipboard.util.channel
import flipboard.util.logException
import flipboard.util.processName

object BuglyManager {

    @JvmField
    val instance: BuglyManager = this

    private var appId = "YOUR_BUGLY_APP_ID"
    /**
     * Assigned first in init. isBetaUpgradeChannel reads it, so init must run before any Beta
     * check.
     */
    private lateinit var appContext: Context

    fun init(context: Context) {
        appContext = context.applicationContext

        // Must come after the assignment above, because the upgrade-channel check inside it reads
        // appContext.
        configureBeta()

        val strategy = CrashReport.UserStrategy(appContext)
        strategy.appChannel = channel
        strategy.appVersion = if (FlipboardUtil.isCdnLogEnabled()) "6.1.9-debug" else "6.1.9"
        val processName = processName(appContext)
        // Reports are uploaded only from the main process
        val shouldUploadHeadlinePush = if (appContext.packageName == processName) {
            true
        } else {
            "" == processName
        }
        strategy.setUploadProcess(shouldUploadHeadlinePush)

        Bugly.init(appContext, appId, FlipboardUtil.isCdnLogEnabled(), strategy)
        CrashReport.setUserId(accountId)
    }

    private fun configureBeta() {
        Beta.autoCheckUpgrade = isBetaUpgradeChannel
        Beta.autoInit = false
        Beta.enableHotfix = false
        Beta.upgradeCheckPeriod = 60000L
        Beta.autoDownloadOnWifi = false
        Beta.canShowApkInfo = false
        Beta.smallIconId = R.drawable.flipboard_status_bar
        Beta.upgradeDialogLayoutId = R.layout.upgrade_dialog
        Beta.appVersionName = "6.1.9"
    }

    /**
     * True in debug builds. Otherwise it is true only when the server config lists this build's
     * channel_id. It is false when that list is null or when a NullPointerException is thrown,
     * which is logged.
     */
    private val isBetaUpgradeChannel: Boolean
        get() {
            if (FlipboardUtil.isCdnLogEnabled()) {
                return true
            }
            try {
                val configSetting = FlipboardManager.instance.configSetting
                val androidChannelsToBeta = configSetting.ChannelsToBetaUpgrade
                if (androidChannelsToBeta != null && androidChannelsToBeta.contains(appContext.getString(R.string.channel_id))) {
                    return true
                }
            } catch (e: NullPointerException) {
                logException(e)
            }
            return false
        }
}
