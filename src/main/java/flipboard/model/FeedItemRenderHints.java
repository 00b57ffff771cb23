package flipboard.model;

/** How a group of items (e.g. a franchise or an ad carousel) asks to be drawn. */
public class FeedItemRenderHints {
    public String preferredLayoutStyle;
    public Image headerImage;
    public String headerBackgroundColor;
}
