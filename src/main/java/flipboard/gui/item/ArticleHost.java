package flipboard.gui.item;

import flipboard.model.FeedItem;

/**
 * A page of the tablet detail screen that shows one article.
 */
public interface ArticleHost {
    FeedItem getItem();
}
