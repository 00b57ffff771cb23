package flipboard.usage;

import flipboard.model.FeedItem;

/**
 * Remembers the last item opened from a magazine. Any other item resets the time to 0 but keeps
 * the old id.
 */
public class UsageTracker {
    // Time and id of the last tracked item that came from a magazine
    public static long lastTrackedTime = 0;
    public static String lastItemId;

    public static void trackItem(FeedItem item) {
        if (item != null && item.sourceMagazineURL != null) {
            lastTrackedTime = System.currentTimeMillis();
            lastItemId = item.id;
        } else {
            lastTrackedTime = 0;
        }
    }
}
