/*
 * Immutable row model for the notifications list. Each of the four factories calls the private
 * constructor with a fixed type and fills feedItem, text or neither.
 */
package flipboard.gui.notifications;

import flipboard.model.FeedItem;

public class NotificationItem {
    /**
     * Type codes 0 to 3 double as the adapter's view types, so they must stay below its view type
     * count of 4.
     */
    public final int type;
    static final int TYPE_FEED_ITEM = 0;
    static final int TYPE_TEXT_HEADER = 1;
    static final int TYPE_LOADING = 2;
    static final int TYPE_SHARED_WITH_YOU = 3;

    public final FeedItem feedItem;
    public final String text;

    /**
     * When the item behind this row was created, in milliseconds (the item's date is in seconds);
     * 0 for rows without an item.
     */
    public long getCreatedDate() {
        // The long literal keeps the product in long arithmetic: 1,600,000,000 seconds becomes
        // 1,600,000,000,000 ms.
        return feedItem != null ? feedItem.dateCreated * 1000L : 0L;
    }

    public static NotificationItem fromFeedItem(FeedItem feedItem) {
        NotificationItem notificationItem = new NotificationItem(TYPE_FEED_ITEM, feedItem, null);
        return notificationItem;

    }

    public static NotificationItem fromText(String text) {
        NotificationItem notificationItem = new NotificationItem(TYPE_TEXT_HEADER, null, text);
        return notificationItem;
    }

    public static  NotificationItem createLoading() {
        NotificationItem notificationItem = new NotificationItem(TYPE_LOADING, null, null);
        return notificationItem;
    }

    public static  NotificationItem createSharedWithYou() {
        NotificationItem notificationItem = new NotificationItem(TYPE_SHARED_WITH_YOU, null, null);
        return notificationItem;
    }

    private NotificationItem(int type, FeedItem feedItem, String text) {
        this.type = type;
        this.feedItem = feedItem;
        this.text = text;
    }

}
