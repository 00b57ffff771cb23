package flipboard.flip;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Supplies the pages of a {@link FlipView}. Pages are added to and removed from the FlipView passed
 * as container, which wraps each one in a {@link PageWrapper}.
 */
public abstract class FlipAdapter extends PagerAdapter {
}
