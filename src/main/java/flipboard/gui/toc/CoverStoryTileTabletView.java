/*
 * Builds a tablet cover-story tile that inflates its own layout and shows a medium-typeface
 * provenance line. That line holds the featuring text SocialFormatter builds from the container
 * section's items, and the from view is hidden. The inflated root is measured with this view's
 * specs and laid out with its bounds, so it fills the tile.
 */
package flipboard.gui.toc;

import android.view.View;
import android.view.ViewGroup;

import flipboard.cn.R;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.SocialFormatter;
import flipboard.service.FlipboardManager;
import flipboard.util.FlipboardUtil;

public class CoverStoryTileTabletView extends TileView {
    public ViewGroup tileRoot;
    public FLStaticTextView provenanceView;
    public View fromView;

    @Override
    public void createChildViews(boolean asPlaceHolder) {
        // Inflating and adding child views here must happen on the UI thread.
        FlipboardUtil.assertUiThread("CoverStoryTileTablet:initView");
        super.createChildViews(asPlaceHolder);
        tileRoot = (ViewGroup) View.inflate(getContext(), R.layout.toc_coverstories_tile_tablet, null);
        provenanceView = tileRoot.findViewById(R.id.coverStoryProvenance);
        fromView = tileRoot.findViewById(R.id.coverstories_from);
        provenanceView.setTypeface(FlipboardManager.instance.mediumTypeface);
        addView(tileRoot);
        // The inherited message view, when created, is detached from its parent so it does not
        // appear in this tile.
        if (messageView != null) {
            ((ViewGroup) messageView.getParent()).removeView(messageView);
        }
    }

    public CoverStoryTileTabletView(TileContainer container, boolean asPlaceHolder) {
        super(container, -1, -1, false, asPlaceHolder);
    }

    @Override
    public void refreshFromContainer() {
        super.refreshFromContainer();
        SocialFormatter socialFormatter = new SocialFormatter(getContext());
        // The featuring text is rebuilt from the section's current items on every refresh, so it
        // follows the latest update.
        String featuringText = socialFormatter.getFeaturingText(container.section.getItems());
        provenanceView.setText(featuringText);
        fromView.setVisibility(View.GONE);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // tileRoot gets the same left, top, right and bottom this view received.
        tileRoot.layout(left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        tileRoot.measure(widthMeasureSpec, heightMeasureSpec);
    }

    public FLStaticTextView getCoverStoryProvenanceView() {
        return provenanceView;
    }
}
