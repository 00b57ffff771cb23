@file:JvmName("AppPropertiesKt")

package flipboard.util

import android.content.Context
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationManagerCompat
import flipboard.app.FlipboardApplication
import flipboard.cn.R
import flipboard.gui.FLWebView
import flipboard.service.FlipboardManager
import flipboard.toolbox.AndroidUtil
import flipboard.toolbox.HttpUtil

/**
 * Lazy so the application instance is read on first use, not at file load.
 */
val appMode by lazy {
    if (FlipboardApplication.instance.isOrientationLocked) {
        "apad"
    } else {
        "aphone"
    }
}

/**
 * Eager and reads appMode, which forces the lazy above when this file's top-level values are first
 * initialised.
 */
val deviceInfo = "$appMode-${Build.MANUFACTURER}-${Build.MODEL}-${Build.VERSION.SDK_INT}"

val encodedDeviceInfo = HttpUtil.urlEncodeUtf8(deviceInfo)

val udid by lazy {
   // Empty string when no udid is set yet; being lazy, that empty value sticks for the process.
   FlipboardManager.instance.udid ?: ""
}

val version by lazy { FlipboardApplication.getVersionLabel() }

val encodedVersion = HttpUtil.urlEncodeUtf8(version)

val isAppNotificationEnabled by lazy {
    // Computed once; later changes to notification settings are not reflected.
    areAppNotificationsEnabled()
}

val defaultUserAgent by lazy {
    // Fixed fallback string used when no user agent can be read.
    AndroidUtil.getUserAgents(appContext()).first
        ?: "Mozilla/5.0 (Linux; Android 8.0.0; Pixel 2 XL Build/OPD1.170816.004) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/65.0.3325.162 Mobile Safari/537.36"
}

val flipboardUserAgent by lazy {
    FLWebView.buildUserAgent(defaultUserAgent)
}

val channel by lazy { FlipboardApplication.instance.getString(R.string.channel_id) }

/**
 * Eager, so it forces channel's lazy getString at initialisation.
 */
val isFliptester = "fliptester" == channel

private val isFliptesterCached = isFliptester

fun areAppNotificationsEnabled(): Boolean {
    // Below Android N, notifications are reported as enabled without asking.
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        true
    } else {
        try {
            NotificationManagerCompat.from(appContext()).areNotificationsEnabled()
        } catch (e: Exception) {
            e.printStackTrace()
            // Failure is treated as enabled.
            return true
        }
    }
}

fun getOaid(): String {
    var oaid = ""
    // A stored non-empty value wins; the provider is asked only when nothing is stored.
    if (!TextUtils.isEmpty(SharePreferencesUtils.getString(appContext(), "key_oaid", ""))) {
        oaid = SharePreferencesUtils.getString(appContext(), "key_oaid", "")
    } else {
        if (FlipboardManager.isAppIdsReady()) {
            oaid = FlipboardManager.getOaid()
        }
        if (!TextUtils.isEmpty(oaid)) {
            // Only non-empty results are cached, so an empty result is retried on later calls.
            SharePreferencesUtils.putString(appContext(), "key_oaid", oaid)
        }
    }
    return oaid
}

val Context.isFirstInstalled: Boolean
    get() {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        // Equal times mean the package has never been updated since install.
        return packageInfo.firstInstallTime == packageInfo.lastUpdateTime
    }

val userId: String
    get() = FlipboardManager.instance.tuuid ?: ""

val accountId: String
    get() =  FlipboardManager.instance.user.accountId ?: "0"

/** The context the push service's tag calls (initPush, setTags, removeTags) work in. */
val baseOptions: Context
    get() = appContext()

/**
 * Whether shared images are written as timestamped ".fb" files instead of the general share save;
 * a settings switch, off unless turned on.
 */
fun isFbImageShareEnabled(): Boolean =
    FlipboardManager.instance.settingsPrefs.getBoolean("pref_key_fb_image_share", false)
