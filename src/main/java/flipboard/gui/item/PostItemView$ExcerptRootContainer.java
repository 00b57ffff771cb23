/*
 * Root container variant whose primary view is the whole excerpt container and whose only
 * secondary view is the title container. Slot 0 of secondaryViews stays null and is skipped when
 * measuring. assignViews replaces both arrays after the super call.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import flipboard.app.ViewIds;

class PostItemView$ExcerptRootContainer extends PostItemView$RootContainer {
    public PostItemView$ExcerptRootContainer(Context context) {
        super(context);
    }

    public PostItemView$ExcerptRootContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    final void assignViews(PostItemView postItemView) {
        super.assignViews(postItemView);

        primaryViews = new View[1];
        primaryViews[0] = findViewById(ViewIds.excerptContainer);

        secondaryViews = new View[2];
        secondaryViews[1] = findViewById(ViewIds.titleContainer);
    }
}
