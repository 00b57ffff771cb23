/*
 * Lays out an item's attribution row, binds its like, comment and share buttons to the item's
 * social service, and keeps their counts current. While attached to a window, the view observes
 * commentary changes on the original of attachedItem's primary item. Each change is posted to the
 * main thread, where it refreshes the counts and then the button styling. updateButtons remembers
 * the last liked, hasLikes and inverted values so that it rebinds only what changed. Subclasses
 * supply setInverted.
 */
package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import flipboard.activities.FlipboardActivity;
import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.model.CommentaryResult;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.HasCommentaryItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import java.util.List;

public abstract class AttributionBase extends ViewGroup implements HasCommentaryItem.CommentaryChangedObserver, Attribution {
    public final int serviceIconMarginRight;
    public final int itemSpace;
    public Section section;
    public FeedItem feedItem;
    public FeedItem attachedItem;
    public FLMediaView mediaView;
    public FLTextView textView;

    public boolean inverted;
    public List<View> attributionViews;
    public FlipboardActivity activity;
    public ImageView serviceIcon;
    public AttributionButtonWithText likeButton;
    public AttributionButtonWithText commentButton;
    public AttributionButtonWithText shareButton;

    public boolean initialized;
    public boolean lastInverted;
    public boolean liked;
    public boolean hasLikes;

    public AttributionBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemSpace = getResources().getDimensionPixelSize(R.dimen.item_space);
        serviceIconMarginRight = getResources().getDimensionPixelSize(R.dimen.service_icon_margin_right);
    }

    /**
     * The layout params' width and height are used as exact sizes, so those params must already
     * hold pixel values.
     */
    public static void measureExactly(View v) {
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        v.measure(MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY));
    }

    /**
     * The first pass finds the tallest visible child. The second pass places each visible child
     * from left to right, centred on that height, with serviceIconMarginRight after each one. For
     * example, a row height of 40 and a 20-pixel view give top = t + 10. Returns the row height.
     */
    public int layoutHorizontally(int l, int t, List<View> attributionViews2) {
        int h = 0;
        for (View v : attributionViews2) {
            // GONE views are skipped so a hidden view cannot set the row height.
            if (v.getVisibility() != GONE) {
                h = Math.max(h, v.getMeasuredHeight());
            }
        }
        for (View v : attributionViews2) {
            if (v.getVisibility() != GONE) {
                int top = t + h / 2 - v.getMeasuredHeight() / 2;
                int right = l + v.getMeasuredWidth();
                v.layout(l, top, right, top + v.getMeasuredHeight());
                l = right + serviceIconMarginRight;
            }
        }
        return h;
    }

    public void updateButtons() {
        // This local value is compared with the field of the same name below, before that field is
        // updated.
        boolean hasLikes = this.feedItem != null && this.feedItem.commentary != null && this.feedItem.commentary.likeCount > 0;
        String userService = feedItem.socialServiceName();
        // Items without a social service use the flipboard config.
        if (userService == null) {
            userService = "flipboard";
        }
        ConfigService configService = FlipboardManager.instance.getConfigService(userService);
        // The like button depends on the liked state, on whether there are likes, and on
        // inversion, so it rebinds on the first call or when any of these has changed.
        if (!initialized || this.feedItem.isLiked!= liked || this.hasLikes != hasLikes || lastInverted != this.inverted) {
            liked = feedItem.isLiked;
            if (likeButton != null) {
                likeButton.bind(configService, AttributionButtonWithText.Type.like, liked, inverted);
            }
            this.hasLikes = hasLikes;
        }
        // Comment and share buttons are always bound as not enabled, so only the first call or a
        // change of inversion rebinds them, together with the text colour.
        if (!initialized || lastInverted != this.inverted) {

            if (commentButton != null) {
                commentButton.bind(configService, AttributionButtonWithText.Type.comment, false, inverted);
            }
            if (shareButton != null) {
                shareButton.bind(configService, AttributionButtonWithText.Type.share, false, inverted);
            }
            textView.setTextColor(getResources().getColor(inverted ? R.color.white : R.color.true_black));
        }
        // Recorded last so that the next call compares against what was just bound.
        initialized = true;
        lastInverted = inverted;
    }

    public void updateCounts(CommentaryResult.Item commentary) {
        if (commentary != null) {
            if (commentButton != null) {
                commentButton.setNumber(commentary.commentCount);
            }
            if (likeButton != null) {
                likeButton.setNumber(commentary.likeCount);
            }
            if (shareButton != null) {
                shareButton.setNumber(commentary.shareCount);
            }
        }
        // Runs even when commentary is null, so the styling still refreshes.
        updateButtons();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (attachedItem != null) {
            // Paired with removeObserver in onDetachedFromWindow so that a detached view stops
            // receiving changes.
            attachedItem.getPrimaryItem().getOriginal().addObserver(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (attachedItem != null) {
            attachedItem.getPrimaryItem().getOriginal().removeObserver(this);
        }
    }

    @Override
    public void onCommentaryChanged(final HasCommentaryItem source, int updateValue) {
        // Posting to the main thread keeps view updates there, whichever thread reports the
        // change.
        FlipboardManager.instance.postToMain(new Runnable() {
            @Override
            public void run() {
                updateCounts(source.commentary);
            }
        });

    }

    @Override
    public abstract void setInverted(boolean inverted);
}
