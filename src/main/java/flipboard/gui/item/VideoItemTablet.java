/*
 * Shows a video item as a cover image with a footer, registering itself for the activity's context
 * menu, which requires the context to be an Activity. bind sets the cover from the item and hands
 * the rest of the setup to ItemViewHelper.setup. onRefresh reloads the cover on the main thread.
 * onPageOffsetChange swaps the cover image for a fresh copy, built with the saved layout params
 * and background, when the page leaves range. It loads the item into the cover again when the page
 * returns.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.LayoutIds;
import flipboard.app.ViewIds;
import flipboard.gui.FLImageView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.PageOffsetListener;
import flipboard.model.Bindable;
import flipboard.model.FeedItem;
import flipboard.model.ItemEvent;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.AndroidUtil;

public class VideoItemTablet extends FLRelativeLayout implements Bindable, PageOffsetListener, FeedItemHost {

    public static final int layoutId = LayoutIds.video_item_tablet;
    FeedItem feedItem;
    /**
     * Cover image. While the page is offscreen it is replaced by a fresh copy of itself.
     */
    FLImageView coverImage;
    View footerView;

    /**
     * Starts true, so the first in-range offset loads the cover again even though bind has already
     * set it.
     */
    private boolean offscreen = true;
    /**
     * Captured at inflation so a replacement cover image keeps the original's slot and background.
     */
    private ViewGroup.LayoutParams coverLayoutParams;
    private Drawable coverBackground;
    
    public VideoItemTablet(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Let children draw into the padding area
        setClipToPadding(false);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);
        coverImage = (FLImageView) findViewById(ViewIds.image);
        coverLayoutParams = coverImage.getLayoutParams();
        coverBackground = coverImage.getBackground();
        footerView = findViewById(ViewIds.author);
    }

    @Override public final void bind(Section service, FeedItem feedItem) {
        this.feedItem = feedItem;
        setTag(feedItem);

        // The null check covers a bind that arrives before inflation has found the cover image.
        if (coverImage != null)
            coverImage.setFeedItem(feedItem);

        ItemViewHelper.setup(this, feedItem, this, true, service);
    }

    @Override
    public final FeedItem getItem() {
        return feedItem;
    }

    @Override public final void onRefresh(ItemEvent evt) {
        FlipboardManager.instance.postOnMainThread(new Runnable() {
            @Override public void run() {
                if (coverImage != null)
                    coverImage.setFeedItem(feedItem);
            }
        });
    }

    @Override public final void recycle() {
    }

    @Override public final void onPageOffsetChange(boolean isAdjacent, int offset) {
        FlipboardManager.instance.checkMainThread("VideoItemTablet:onPageOffsetChange");
        if (AndroidUtil.isInRange(isAdjacent, offset)) {
            // Reloads only on the transition into range, not on every in-range offset.
            if (offscreen) {
                offscreen = false;
                coverImage.setFeedItem(feedItem);
            }
        } else {
            if (!offscreen) {
                offscreen = true;

                // The replacement is copied from the old image and inserted at index 0 of this
                // layout, so it takes the first child position the original was given.
                removeView(coverImage);
                coverImage = new FLImageView(getContext(), coverImage);
                coverImage.setBackgroundDrawable(coverBackground);
                addView(coverImage, 0, coverLayoutParams);
            }
        }
    }

    @Override public final String getDescription() {
        return "Video item";
    }

}
