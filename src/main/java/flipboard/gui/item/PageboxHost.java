package flipboard.gui.item;

import flipboard.model.FeedItem;
import flipboard.model.Pagebox;
import flipboard.service.Section;

/**
 * A tablet page view that shows a pagebox (a titled box of items) for a section item.
 */
public interface PageboxHost {
    void bind(Section section, FeedItem item);

    FeedItem getItem();

    /** Clears the view so it can show another pagebox. */
    void reset();

    void setPagebox(Pagebox pagebox);
}
