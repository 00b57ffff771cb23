package flipboard.gui;

import flipboard.model.SectionListResult;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;

/**
 * Callback for one page request; keeps the requested key to restore it on failure.
 */
class ContentDrawerView$2 implements Flap.SectionListObserver {
    public final ContentDrawerView drawerView;
    public final ContentDrawerListItemAdapter adapter;
    public final String pageKey;

    public ContentDrawerView$2(final ContentDrawerView drawerView, final ContentDrawerListItemAdapter adapter,
                                        final String pageKey) {
        this.drawerView = drawerView;
        this.adapter = adapter;
        this.pageKey = pageKey;
    }

    @Override
    public void notifySuccess(final SectionListResult result) {
        // Moves to the main thread before touching the adapter or drawer.
        FlipboardManager.instance.runOnMainThread(new ContentDrawerView$2$1(this, result));
    }

    @Override
    public void notifyFailure(final String errorMessage) {
        FlipboardManager.instance.runOnMainThread(new ContentDrawerView$2$2(this));
    }
}
