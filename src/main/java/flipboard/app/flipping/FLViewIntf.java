package flipboard.app.flipping;

/**
 * Views that implement this interface will receive flip events
 */
public interface FLViewIntf {
    /**
     * Called with idle=true while a drag is in progress; offset is the view's position relative to
     * the current page.
     */
    void onFlipStateChanged(boolean idle, int offset);
}
