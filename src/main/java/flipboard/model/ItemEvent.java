package flipboard.model;

/** A change of a feed item that the views showing it redraw on. */
public class ItemEvent {
    public final FeedItem item;

    public ItemEvent(FeedItem item) {
        this.item = item;
    }
}
