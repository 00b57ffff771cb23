/*
 * Describes an ad's button; on a click it submits an ad click usage event with ad and section
 * fields, then notifies the button's click tracking URLs.
 */
package flipboard.model

import flipboard.service.FLAdManager
import flipboard.toolbox.usage.UsageEvent

data class AdButtonInfo(
    val actionURL: ActionURL,
    val text: String,
    val click_tracking_urls: List<String>?
) {

    fun submitClickUsage(ad: FlipboardAd, section: flipboard.service.Section?) {
        // ad_id fills both ad_id and item_id, and the section fields are null when no section is
        // passed.
        UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.ad)
            .set("button", "true")
            .set("ad_id", ad.ad_id)
            .set("item_id", ad.ad_id)
            .set("item_type", ad.type)
            .set("item_title", ad.title)
            .set("section_id", section?.remoteId)
            .set("section_title", section?.title)
            .set("ad_slot", ad.ad_slot)
            .set("impression_id", ad.impression_id)
            .submit()
        // Report the click to the ad's click tracking URLs
        FLAdManager.notifyTrackingUrls(click_tracking_urls)
    }
}
