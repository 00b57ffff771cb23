/*
 * Holds the fixed key names and partner code used for ad tracking, and builds trackers from a
 * view.
 */
package flipboard.util

import android.app.Activity
import android.view.View

import com.moat.analytics.mobile.MoatFactory
import com.moat.analytics.mobile.NativeDisplayTracker

import flipboard.model.Ad

private const val level1Key = "moatClientLevel1"
private const val level2Key = "moatClientLevel2"
private const val level3Key = "moatClientLevel3"
private const val partnerCode = "MOAT_PARTNER_CODE"

fun getLevel1Key() : String {
    return level1Key;
}

fun getLevel2Key() : String {
    return level2Key;
}

fun getLevel3Key() : String {
    return level3Key;
}

fun createTracker(view: View): NativeDisplayTracker {
    // The cast throws ClassCastException if the view's context is not an Activity.
    return MoatFactory.create(view.context as Activity).createNativeDisplayTracker(view, partnerCode)
}

fun isMoatEnabled(ad: Ad): Boolean {
    // A null moat_enabled counts as disabled.
    return ad.moat_enabled == true
}
