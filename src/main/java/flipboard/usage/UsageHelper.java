/*
 * Converts app objects into the labels and fields that usage events report. It maps page
 * templates, ad kinds and navigation sources to fixed report strings. It also builds common item,
 * section, flip and ad-size events. These builders only create and fill the events; submitting
 * them is left to the caller.
 */
package flipboard.usage;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import flipboard.gui.section.SectionPage;
import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;

public class UsageHelper {
    public static String getSectionPageLayout(SectionPage sectionPage) {
        // Returns null when the page has no template or the template name matches none of the
        // cases below.
        SectionPageTemplate sectionPageTemplate = sectionPage.pageTemplate;
        String layTemp = null;
        if (sectionPageTemplate != null) {
            // The Top 3 checks come first, so they decide the label before any name comparison.
            if (sectionPageTemplate.isTop3() || sectionPageTemplate.isTop3NotImmersive()) {
                layTemp = "Three-up";
            } else if ("Backup".equals(sectionPageTemplate.name)) {
                // Both Backup templates report Full-bleed on a section cover and One-up elsewhere.
                layTemp = sectionPage.isSectionCover ? "Full-bleed" : "One-up";
            } else if ("Backup Half Picture".equals(sectionPageTemplate.name)) {
                layTemp = sectionPage.isSectionCover ? "Full-bleed" : "One-up";
            } else if ("Party of 4".equals(sectionPageTemplate.name)) {
                layTemp = "Four-even";
            } else if ("Top 2 DaV".equals(sectionPageTemplate.name)) {
                // The two DaV templates are reported under their own template names.
                layTemp = sectionPageTemplate.name;
            } else if ("Top 3 DaV".equals(sectionPageTemplate.name)) {
                layTemp = sectionPageTemplate.name;
            }
        }
        return layTemp;
    }

    public static String getAdType(Ad ad) {
        // Full-page ads are checked before native ones. A native ad without an item, and any other
        // ad, fall back to the raw ad_type.
        if (ad.isFullPage()) {
            return "full_page";
        } else if (ad.isNative()) {
            FeedItem feedItem = ad.item;
            if (feedItem != null) {
                // Group items are tested before section items, so a group is always reported as
                // promoted_franchise.
                if (feedItem.isGroup()) {
                    return "promoted_franchise";
                } else if (ad.item.isSection()) {
                    return "promoted_magazine";
                } else {
                    return "promoted_item";
                }
            }
        }
        return ad.ad_type;
    }

    public static UsageEvent createItemEvent(@NonNull UsageEvent.EventCategory eventCategory, @NonNull UsageEvent.EventAction eventAction,
                                             @Nullable Section section, @NonNull FeedItem feedItem, @Nullable String targetId) {
        UsageEvent usageEvent = UsageEvent.create(eventAction, eventCategory);
        if (section != null) {
            usageEvent.set(UsageEvent.CommonEventData.section_id, section.getSectionId())
                    .set(UsageEvent.CommonEventData.partner_id, section.getPartnerId())
                    .set(UsageEvent.CommonEventData.section_title, !TextUtils.isEmpty(section.getAuthorDisplayName()) ? section.getAuthorDisplayName() : feedItem.authorDisplayName);
            usageEvent.set(UsageEvent.CommonEventData.section_id, section.getSectionId());
        }
        usageEvent.set(UsageEvent.CommonEventData.url, feedItem.sourceURL)
                .set(UsageEvent.CommonEventData.item_id, feedItem.id)
                .set(UsageEvent.CommonEventData.item_why, feedItem.getItemWhy())
                .set(UsageEvent.CommonEventData.target_id, targetId)
                .set(UsageEvent.CommonEventData.share_type, "link")
                .set(UsageEvent.CommonEventData.item_title, feedItem.title);
        return usageEvent;
    }

    public static UsageEvent createSectionEvent(UsageEvent.EventCategory eventCategory, UsageEvent.EventAction eventAction, @Nullable Section section, String tabItemId, String targetId) {
        UsageEvent useageEvent = UsageEvent.create(eventAction, eventCategory);
        if (section != null) {
            useageEvent.set(UsageEvent.CommonEventData.section_id, section.getSectionId());
            useageEvent.set(UsageEvent.CommonEventData.partner_id, section.getPartnerId());
        }
        // The tab item id is reported in the url field.
        useageEvent.set(UsageEvent.CommonEventData.url, tabItemId);
        useageEvent.set(UsageEvent.CommonEventData.target_id, targetId);
        return useageEvent;
    }

    /**
     * Create a flip event
     */
    public static UsageEvent createFlipEvent(String navSource) {
        UsageEvent event = UsageEvent.create(UsageEvent.EventAction.flip, UsageEvent.EventCategory.section);
        // The parameter is the current number of magazines, not a change in number.
        int current = FlipboardManager.instance.getUser().getAllMagazines().size();
        // Requires a logged-in user, since getUser() is dereferenced without a check.
        event.set(UsageEvent.CommonEventData.number_items, current);
        event.set(UsageEvent.CommonEventData.nav_from, navSource);
        return event;
    }

    /**
     * Create a usage event of the size of the ad SectionPage based on the number of elements on it.
     *
     * @return null if the event is not sampled.
     */
    @Nullable
    public static UsageEvent createAdScreenSizeEvent(int numberOfItems, int numberOfColumns, String navSource) {
        // Ad size events use the same device sampling as performance events.
        if (FlipboardUsageManager.isSampled()) {
            UsageEvent event = UsageEvent.create(UsageEvent.EventAction.ad_screen_size, UsageEvent.EventCategory.general);
            event.set(UsageEvent.CommonEventData.number_items, numberOfItems);
            // The column count is reported in the tap_count field.
            event.set(UsageEvent.CommonEventData.tap_count, numberOfColumns);
            event.set(UsageEvent.CommonEventData.nav_from, navSource);

            // Ratio of items to columns.
            event.set(UsageEvent.CommonEventData.display_style, String.valueOf(numberOfItems / (float) numberOfColumns));

            return event;
        } else {
            return null;
        }
    }

    /**
     * Maps three internal source names to report names; any other value, including null, is
     * returned unchanged.
     */
    public static String getNavSourceName(String navSource) {
        if ("masthead".equals(navSource)) {
            return "fast_section_switcher";
        } else if ("contentGuide".equals(navSource)) {
            return "content_guide";
        } else if ("sectionItem".equals(navSource)) {
            return "content_guide_brick";
        } else {
            return navSource;
        }
    }
}
