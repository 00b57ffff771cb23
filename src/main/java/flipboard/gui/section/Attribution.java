package flipboard.gui.section;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * A row that says where an item comes from (publisher, author, service). Implemented by views, so
 * the view calls the item layouts make on it are listed here too.
 */
public interface Attribution {
    void bind(Section section, FeedItem item);

    /** Light text for dark backgrounds when true. */
    void setInverted(boolean inverted);

    void measure(int widthMeasureSpec, int heightMeasureSpec);

    void layout(int left, int top, int right, int bottom);

    int getMeasuredWidth();

    int getMeasuredHeight();

    void setId(int id);
}
