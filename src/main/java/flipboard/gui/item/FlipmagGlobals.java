package flipboard.gui.item;

/**
 * Values a flipmag page takes from the app: the height of the action bar above it, in dp.
 */
public class FlipmagGlobals {
    public final int actionBarHeight;

    public FlipmagGlobals(int actionBarHeight) {
        this.actionBarHeight = actionBarHeight;
    }
}
