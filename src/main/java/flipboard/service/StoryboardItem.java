/*
 * One storyboard display box: a page of a feed item spanning count pages, a gallery group, or the
 * trailing ad. The defaults describe a single box, page 1 of 1.
 */
package flipboard.service;

import flipboard.model.FeedItem;
import flipboard.model.FlipboardAd;

import java.util.List;

public class StoryboardItem {
    public FeedItem feedItem;

    public FlipboardAd ad;
    public int boxIndex = 1;
    public int count = 1;
    public List<FeedItem> galleryItems;

    public boolean hasAd() {
        return ad != null;
    }

    public boolean isGallery() {
        return galleryItems != null;
    }

    /**
     * True only for one page of an item that spans several boxes; these are the boxes whose images
     * are sliced and cached by key.
     */
    public boolean hasMultipleBoxes() {
        return count > 1;
    }

    public boolean isImageItem() {
        return feedItem != null && feedItem.isImage();
    }

    public boolean isVideoItem() {
        return feedItem != null && feedItem.isVideo();
    }
}
