package flipboard.util;

import flipboard.model.FeedItem;

/**
 * Text helpers of the social card (the comments screen of an item).
 */
public class SocialCardHelper {
    /** "@username " for the item's author, so a reply starts by mentioning them; empty without a username. */
    public static String buildMentionText(FeedItem item) {
        return item != null && item.authorUsername != null ? "@" + item.authorUsername + " " : "";
    }
}
