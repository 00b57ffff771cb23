package flipboard.gui.item;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * A tablet item view that shows one feed item of a section.
 */
public interface FeedItemHost {
    void bind(Section section, FeedItem item);

    FeedItem getItem();

    /** Lets go of the item so the view can be reused or dropped. */
    default void recycle() {
    }

    /** A short text saying what the view shows, for debugging. */
    default String getDescription() {
        return getClass().getSimpleName() + ": " + getItem();
    }

    /** Marks the item as unread or read. */
    default void applyUnreadIndicator() {
    }
}
