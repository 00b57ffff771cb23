/*
 * A flip-transition container for a section page that turns on flip-to-refresh, has no toolbar,
 * reports its laid-out size to FlipboardManager and refreshes the section when the user flips to
 * refresh.
 */
package flipboard.gui.section;

import android.content.Context;

import flipboard.activities.SectionActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.flipping.FlipTransitionViews;
import flipboard.service.FlipboardManager;

public class SectionTabletView extends FlipTransitionViews {

    public SectionFragment fragment;

    public SectionTabletView(Context context, SectionFragment fragment) {
        super(context, FlipboardApplication.instance.buildFlipTransitionParams());
        this.fragment = fragment;
        flipToRefreshEnabled = true;
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Passes the laid-out width and height so the manager's screen size follows the actual
        // view size after each layout.
        FlipboardManager.instance.updateScreenSize(r - l, b - t, getContext());
    }

    @Override
    public void onFlipToRefresh() {
        super.onFlipToRefresh();
        // With tab-style root screens the fragment refreshes itself. Otherwise the hosting context
        // must be a SectionActivity, or the cast fails.
        if (FlipboardManager.instance.getRootScreenStyle() == FlipboardManager.RootScreenStyle.TAB) {
            fragment.refreshSectionFromMenu();
        } else {
            ((SectionActivity) getContext()).refreshLayout();
        }
    }

}
