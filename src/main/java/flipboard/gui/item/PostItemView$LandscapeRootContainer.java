/*
 * Root container variant for landscape images, with the excerpt as a footer measured after
 * everything else. The image joins primaryViews only when it is not in FIT scale mode. A FIT image
 * stays out of the groups, so it is measured in the first pass with the other ungrouped children.
 * assignViews must run after the scale mode is set, as PostItemView.updateViews does.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import flipboard.app.ViewIds;
import flipboard.gui.FLImageView;
import flipboard.gui.ImageScaleMode;

class PostItemView$LandscapeRootContainer extends PostItemView$RootContainer {
    public PostItemView$LandscapeRootContainer(Context context) {
        super(context);
    }

    public PostItemView$LandscapeRootContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    final void assignViews(PostItemView postItemView) {
        super.assignViews(postItemView);

        FLImageView imageView = (FLImageView) findViewById(ViewIds.itemImage);
        if (imageView.getScaleType() == ImageScaleMode.FIT) {
            primaryViews = new View[2];
            primaryViews[1] = findViewById(ViewIds.titleContainer);
        } else {
            primaryViews = new View[3];
            primaryViews[1] = imageView;
            primaryViews[2] = findViewById(ViewIds.titleContainer);
        }
        footerViews = new View[1];
        footerViews[0] = findViewById(ViewIds.itemExcerpt);
    }

    @Override
    protected final int measureChild(View child, int widthSpec, int usedWidth, int heighSpec, int usedHeight) {
        // Only a FILL-mode image takes the aspect-ratio path of measureImage. Every other child
        // keeps the margin-aware default.
        if (child.getId() == ViewIds.itemImage && ((FLImageView) child).getScaleType() == ImageScaleMode.FILL) {
            return measureImage((FLImageView) child, widthSpec, usedWidth, heighSpec, usedHeight);
        }
        return super.measureChild(child, widthSpec, usedWidth, heighSpec, usedHeight);
    }
}
