/*
 * Root container variant whose primary view is the excerpt text and whose only secondary view is
 * the title container. Slot 0 of secondaryViews stays null, and the root container's measure loops
 * skip it. The super call runs first, then both arrays are replaced.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import flipboard.app.ViewIds;

class PostItemView$EnumeratedRootContainer extends PostItemView$RootContainer {
    public PostItemView$EnumeratedRootContainer(Context context) {
        super(context);
    }

    public PostItemView$EnumeratedRootContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    final void assignViews(PostItemView postItemView) {
        super.assignViews(postItemView);

        primaryViews = new View[1];
        primaryViews[0] = findViewById(ViewIds.itemExcerpt);

        secondaryViews = new View[2];
        secondaryViews[1] = findViewById(ViewIds.titleContainer);
    }
}
