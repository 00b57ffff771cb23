package flipboard.gui;

/**
 * How an image is scaled into its view: FIT shows it whole inside the view, FILL covers the view
 * and crops what sticks out.
 */
public enum ImageScaleMode {
    FIT,
    FILL
}
