/*
 * Root container variant that makes the excerpt the primary view and puts the image and title
 * container in the secondary group. When space runs short, the secondary group gets twice a
 * primary view's share of height. A FIT-mode image stays out of the groups and is measured with
 * the ungrouped children. assignViews reads the scale mode, so it must run after the image's mode
 * is set.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import flipboard.app.ViewIds;
import flipboard.gui.FLImageView;
import flipboard.gui.ImageScaleMode;

class PostItemView$LandscapeWithExcerptRootContainer extends PostItemView$RootContainer {
    public PostItemView$LandscapeWithExcerptRootContainer(Context context) {
        super(context);
    }

    public PostItemView$LandscapeWithExcerptRootContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    final void assignViews(PostItemView postItemView) {
        super.assignViews(postItemView);

        primaryViews = new View[1];
        primaryViews[0] = findViewById(ViewIds.itemExcerpt);

        FLImageView imageView = (FLImageView) findViewById(ViewIds.itemImage);
        if (imageView.getScaleType() == ImageScaleMode.FIT) {
            secondaryViews = new View[2];
            secondaryViews[1] = findViewById(ViewIds.titleContainer);
        } else {
            secondaryViews = new View[3];
            secondaryViews[1] = imageView;
            secondaryViews[2] = findViewById(ViewIds.titleContainer);
        }
    }

    @Override
    protected final int measureChild(View child, int widthSpec, int usedWidth, int heighSpec, int usedHeight) {
        // Only a FILL-mode image is sized by measureImage; other children use the default measure.
        if (child.getId() == ViewIds.itemImage && ((FLImageView) child).getScaleType() == ImageScaleMode.FILL) {
            return measureImage((FLImageView) child, widthSpec, usedWidth, heighSpec, usedHeight);
        }
        return super.measureChild(child, widthSpec, usedWidth, heighSpec, usedHeight);
    }
}
