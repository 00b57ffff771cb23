/*
 * Exposes device and screen facts as top-level values. The lazy ones read the application's
 * resources or system services on first use and keep that result; the others are read once when
 * these declarations are initialized. screenHeight builds on miSupplementHeight, and prepareQuery
 * forces several values ahead of an ad query.
 */
package flipboard.util

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import flipboard.app.FlipboardApplication
import flipboard.util.statusbar.OSUtils
import kotlin.math.sqrt

val screenWidth by lazy { appContext.resources.displayMetrics.widthPixels }
/**
 * Both flags come from the application instance at initialization, not lazily: isTablet from
 * isOrientationUnlocked and isLargeTablet from isOrientationLocked.
 */
val isTablet = FlipboardApplication.instance.isOrientationUnlocked
val isLargeTablet = FlipboardApplication.instance.isOrientationLocked

/**
 * miSupplementHeight is nonzero only on MIUI with force_fsg_nav_bar set, so only then is the
 * navigation bar height counted in.
 */
val screenHeight: Int by lazy { appContext.resources.displayMetrics.heightPixels + miSupplementHeight }
/**
 * Diagonal in inches from pixels over dpi on each axis. For example, 1080 px at 400 xdpi is 2.7 in
 * and 1920 px at 400 ydpi is 4.8 in, giving about 5.51.
 */
val screenInch:Float by lazy {
    val display = appContext.resources.displayMetrics
    val x = display.widthPixels / display.xdpi
    val y = display.heightPixels / display.ydpi
    sqrt((x * x + y * y).toDouble()).toFloat()
}

fun isLargeScreen(context: Context): Boolean {
    // The size bits are masked out before the comparison, so XLARGE also passes because its value
    // is above LARGE.
    return context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
}

val screenDensity by lazy {
    // Known density buckets map to names; any other dpi, such as 420, comes back as its number,
    // "420".
    when (appContext.resources.displayMetrics.densityDpi) {
        DisplayMetrics.DENSITY_LOW -> "low"
        DisplayMetrics.DENSITY_MEDIUM -> "medium"
        DisplayMetrics.DENSITY_HIGH -> "high"
        DisplayMetrics.DENSITY_TV -> "tv"
        DisplayMetrics.DENSITY_XHIGH -> "xhigh"
        DisplayMetrics.DENSITY_XXHIGH -> "xxhigh"
        DisplayMetrics.DENSITY_XXXHIGH -> "xxxhigh"
        else -> appContext.resources.displayMetrics.densityDpi.toString()
    }
}

val density by lazy { appContext.resources.displayMetrics.density }
val densityDpi by lazy { appContext.resources.displayMetrics.densityDpi }

fun isTabletDevice(): Boolean {
    return isTablet
}

val screenSize by lazy {
    // A size value outside these four comes back as its number, e.g. SCREENLAYOUT_SIZE_UNDEFINED
    // as "0".
    when (appContext.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) {
        Configuration.SCREENLAYOUT_SIZE_XLARGE -> "xlarge"
        Configuration.SCREENLAYOUT_SIZE_LARGE -> "large"
        Configuration.SCREENLAYOUT_SIZE_NORMAL -> "normal"
        Configuration.SCREENLAYOUT_SIZE_SMALL -> "small"
        else -> (appContext.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK).toString()
    }
}

val deviceBrandModel: String = Build.MANUFACTURER + "," + Build.MODEL
val osVersion: String = Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT
val operatorType: String by lazy {
    val telephonyManager = appContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    val simOperator = telephonyManager.simOperator
    // simOperator can be null, which becomes an empty string.
    simOperator ?: ""
}
val miSupplementHeight by lazy {
    var height = 0
    if (OSUtils.isMIUI()) {
        val isNavigationBarShow = Settings.Global.getInt(appContext.contentResolver, "force_fsg_nav_bar", 0) != 0
        if (isNavigationBarShow) {
            val resources = appContext.resources
            // getIdentifier returns 0 when the resource is absent, hence the check before reading
            // its size.
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            if (resourceId > 0) {
                height = resources.getDimensionPixelSize(resourceId)
            }
        }
    }
    height
}

/**
 * A null mark from BootMarkManager becomes an empty string.
 */
val bootMark: String by lazy { BootMarkManager.getBoot() ?: "" }
val updateMark: String  by lazy { BootMarkManager.getUpdate() ?: "" }

/** Computes the device values an ad query sends (user agent, operator, boot and update marks) before it is built. */
fun prepareQuery() {
    // Each name is read only to trigger its initialization; the values are discarded.
    defaultUserAgent; operatorType; bootMark; updateMark
}
