/*
 * Base detail view that holds a feed item. Subclasses give a layout id; inflateLayout inflates
 * that layout into this view and then runs the onInflated hook. Every child is laid out to fill
 * the view's full bounds.
 */
package flipboard.gui.item;

import android.content.Context;
import android.view.View;

import flipboard.app.flipping.FlippingContainer;
import flipboard.gui.ContainerView;
import flipboard.model.FeedItem;

public abstract class InflateableDetailView extends ContainerView implements DetailView {
    public final FeedItem item;

    public InflateableDetailView(Context context, FeedItem item) {
        super(context);
        this.item = item;
    }

    public abstract int getLayoutId();

    public void inflateLayout() {
        int layoutId = getLayoutId();
        View.inflate(getContext(), layoutId, this);
        onInflated();
    }

    public void onInflated() {}

    public boolean canFlip() {
        // Inside a flipping container, flipping follows that container's visibility; any other
        // parent always allows it.
        if (getParent() instanceof FlippingContainer) {
            return ((FlippingContainer) getParent()).isVisible();
        }

        return true;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are stacked from last to first, each placed at the origin with the view's own
        // size: l=10, r=330 gives each child a width of 320.
        for (int i = getChildCount(); --i >= 0; ) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
