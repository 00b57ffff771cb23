package flipboard.model.flapresponse;

import java.util.Map;

/** Unread notification counts, keyed by the notifications section id. */
public class UnreadNotificationsResponse extends FlipboardBaseResponse {
    public Map<String, Integer> unreadCounts;

    public int getUnreadCount(String sectionId) {
        if (unreadCounts == null || sectionId == null) {
            return 0;
        }
        Integer count = unreadCounts.get(sectionId);
        return count == null ? 0 : count;
    }
}
