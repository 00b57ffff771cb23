/*
 * Keeps an ad view's display tracker in step with a flag. The returned tracker is the only state
 * carried between calls, so the caller must store it and pass it back each time. Turning tracking
 * off ends and drops the tracker, while turning it on creates one lazily for enabled ads and feeds
 * it the ad's ids.
 */
package flipboard.util

import android.view.View

import com.moat.analytics.mobile.NativeDisplayTracker

import flipboard.model.Ad
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

object MoatHelper {
    @JvmStatic
    fun updateMoatTracker(adView: View, tracker: NativeDisplayTracker?, ad: Ad?, shouldUseTracker: Boolean, section: Section?, timeSpent: Long, navFrom: String): NativeDisplayTracker?{
        return if (!shouldUseTracker) {
            tracker?.let {
                val usageEvent = UsageEvent.create(UsageEvent.EventAction.moat_kill, UsageEvent.EventCategory.general)
                usageEvent.set(UsageEvent.CommonEventData.target_id, ad?.ad_id)
                usageEvent.set(UsageEvent.CommonEventData.section_id, section?.sectionId)
                usageEvent.set(UsageEvent.CommonEventData.nav_from, navFrom)
                usageEvent.set(UsageEvent.CommonEventData.time_spent, timeSpent)
                usageEvent.submit()
                // An empty map is sent as the last track call, and the tracker is then dropped
                // because the branch returns null.
                it.track(mapOf())
            }
            null
        } else {
            ad?.run {
                when {
                    // Ads whose moat_enabled is not true yield null, so an existing tracker is
                    // dropped too; a null ad also yields null through the safe call.
                    !isMoatEnabled(this) -> null
                    tracker == null -> {
                        val newTracker = createTracker(adView)
                        val engagementEvent = UsageEvent.create(UsageEvent.EventAction.moat_init, UsageEvent.EventCategory.general)
                        engagementEvent.set(UsageEvent.CommonEventData.target_id, ad_id)
                        engagementEvent.set(UsageEvent.CommonEventData.section_id, section?.sectionId)
                        engagementEvent.set(UsageEvent.CommonEventData.nav_from, navFrom)
                        engagementEvent.submit()
                        newTracker
                    }
                    else -> tracker
                }?.apply {
                    // Runs for both new and reused trackers, so the three ids are sent again on
                    // every call while tracking stays on.
                    track(mapOf<String, String>(
                        getLevel1Key() to campaign_id.toString(),
                        getLevel2Key() to order_id.toString(),
                        getLevel3Key() to ad_id.toString()))
                }
            }
        }
    }
}
