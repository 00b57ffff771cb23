/*
 * Holds one content block from the server: titles, a type, feed items and a list of render hints.
 * getPageboxHints returns the first hint whose type is one of the listed pagebox constants, and
 * samePage compares two groups by that hint's pageIndex. items starts as an empty list that
 * addItems and clearItems change in place. getItems returns that same list rather than a copy, so
 * changes made through it affect the group.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;
import flipboard.toolbox.JavaUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A SidebarGroup is a single block of content in the SidebarGroups list.
 */
public class SidebarGroup extends JsonSerializable {

    public String title;
    public String description;

    public String type;
    public List<RenderHints> renderHints;

    /**
     * hasItems tolerates a null list, but addItems and clearItems would throw if items were ever
     * set to null.
     */
    public List<FeedItem> items = new ArrayList<>(10);
    public boolean showInline;
    public List<Metric> metrics;
    public String usageType;
    public String groupId;
    public String service;
    public String impressionValue;

    public RenderHints getPageboxHints() {
        if (renderHints == null) {
            return null;
        }
        for (RenderHints hints : renderHints) {
            // Hints with a null type are skipped because a switch on a null String throws
            // NullPointerException.
            if (hints.type == null) {
                continue;
            }
            // Any type outside the listed cases, SIDEBAR included, falls through and the loop
            // moves on; the first matching hint in list order wins.
            switch (hints.type) {
                case RenderHints.PAGEBOX_ADD_SERVICE:
                case RenderHints.PAGEBOX_FIND_FRIENDS:
                case RenderHints.PAGEBOX_FULL_PAGE_AD:
                case RenderHints.PAGEBOX_CREATE_ACCOUNT:
                case RenderHints.PAGEBOX_COMPLETE_PROFILE:
                case RenderHints.PAGEBOX_SUGGESTED_FOLLOW_PEOPLE:
                case RenderHints.PAGEBOX_SUGGESTED_FOLLOW_MAGAZINES:
                case RenderHints.PAGEBOX_SUGGESTED_FOLLOW_TOPICS:
                case RenderHints.PAGEBOX_SUGGESTED_FOLLOW_MAG_MAKERS:
                case RenderHints.PAGEBOX_EXPANDABLE:
                case RenderHints.PAGEBOX_LIST:
                case RenderHints.PAGEBOX_CAROUSEL:
                case RenderHints.PAGEBOX_GRID:
                case RenderHints.PAGEBOX_STORYBOARD:
                    return hints;
            }
        }
        return null;
    }

    public boolean samePage(SidebarGroup other) {
        if (other == null) {
            return false;
        }
        RenderHints hints1 = getPageboxHints();
        RenderHints hints2 = other.getPageboxHints();
        // If either group lacks a pagebox hint, they match only when both lack one.
        if (hints1 == null || hints2 == null) {
            return hints1 == hints2;
        }
        // Both hints are non-null here, so groups match when their pageIndex values are equal,
        // e.g. two groups with pageIndex 2 count as the same page whatever their pagebox types.
        return getPageboxHints().pageIndex == other.getPageboxHints().pageIndex;
    }

    public static String getPageboxNavFrom(String type) {
        // Joins the prefix and type with an underscore, e.g. type "grid" gives "pagebox_grid".
        return "pagebox" + '_' + type;
    }

    public void addItems(List<FeedItem> items) {
        // Appends in order after any existing items; an empty list adds nothing and a null
        // argument throws.
        this.items.addAll(items);
    }

    public void clearItems() {
        items.clear();
    }

    public List<FeedItem> getItems() {
        return items;
    }

    public boolean hasItems() {
        return items != null && !items.isEmpty();
    }

    public void setImpressionValue(String value) {
        this.impressionValue = value;
    }

    public static class RenderHints extends JsonSerializable {
        public static final String SIDEBAR = "sidebar";
        public static final String PAGEBOX_STORYBOARD = "pageboxStoryboard";
        public static final String PAGEBOX_LIST = "pageboxList";
        public static final String PAGEBOX_GRID = "pageboxGrid";
        public static final String PAGEBOX_CAROUSEL = "pageboxCarousel";
        public static final String PAGEBOX_ADD_SERVICE = "pageboxAddService";
        public static final String PAGEBOX_FIND_FRIENDS = "pageboxFindFriends";
        public static final String PAGEBOX_FULL_PAGE_AD = "pageboxFullPageAd";
        public static final String PAGEBOX_CREATE_ACCOUNT = "pageboxCreateAccount";
        public static final String PAGEBOX_COMPLETE_PROFILE = "pageboxCompleteProfile";
        public static final String PAGEBOX_EXPANDABLE = "pageboxExpandable";
        public static final String PAGEBOX_SUGGESTED_FOLLOW_PEOPLE = "pageboxSuggestedFollows";
        public static final String PAGEBOX_SUGGESTED_FOLLOW_MAGAZINES = "recommendedMagazines";
        public static final String PAGEBOX_SUGGESTED_FOLLOW_TOPICS = "recommendedTopics";
        public static final String PAGEBOX_SUGGESTED_FOLLOW_MAG_MAKERS = "recommendedMagmakers";
        /**
         * Collects four of the pagebox types: add service, create account, find friends and
         * complete profile.
         */
        public static final List<String> EDU_MODULES = JavaUtil.listOf(new String[]{PAGEBOX_ADD_SERVICE, PAGEBOX_CREATE_ACCOUNT, PAGEBOX_FIND_FRIENDS, PAGEBOX_COMPLETE_PROFILE});

        public String type;
        public String style;
        public Image backgroundImage;
        /**
         * Defaults to 0, so hints that omit it compare equal to each other in samePage.
         */
        public int pageIndex;
        public Image logoImage;
        public String backgroundColor;
        public String textColor;
        public String highlightedColor;
        public String titleColor;
        public String dividerColor;
        public boolean showImages;
        public boolean alwaysShowMore;
    }
}
