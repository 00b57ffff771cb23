/*
 * Lays out a status item with an avatar column on the left and a title across the remaining width.
 * Below the title, an image sits beside a stack holding the summary, the date line and an optional
 * footer. onMeasure sums the stack's heights into the contentHeight field, and onLayout uses that
 * field to vertically center the title and the block below it. bind reads its texts from the
 * wrapped original item when there is one and registers this view as an observer of the item's
 * source. onRefresh rebuilds the date line on the main thread, and the observer is removed on
 * rebind and on detach.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.DimenIds;
import flipboard.app.StringIds;
import flipboard.app.ViewIds;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.ItemFormatter;
import flipboard.model.Bindable;
import flipboard.model.FeedItem;
import flipboard.model.ItemEvent;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.DateFormatter;
import flipboard.util.Log;
import flipboard.util.StringFormat;

public class StatusItemTablet extends ViewGroup implements Bindable, FeedItemHost {

    private FLStaticTextView summaryView;
    View avatarView;
    FLStaticTextView titleView;
    FeedItem feedItem;
    /**
     * Height of the image-and-text block beneath the title, computed in onMeasure and read in
     * onLayout.
     */
    int contentHeight;


    private FLImageView imageView;
    private FLStaticTextView dateView;
    private View footerView;

    public StatusItemTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);
        this.avatarView = findViewById(ViewIds.avatar);
        this.titleView = (FLStaticTextView) findViewById(ViewIds.status_title);
        this.imageView = (FLImageView) findViewById(ViewIds.status_image);
        this.summaryView = (FLStaticTextView) findViewById(ViewIds.status_summary);
        this.dateView = (FLStaticTextView) findViewById(ViewIds.status_date);
        this.footerView = findViewById(ViewIds.status_footer);
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int contentWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// This local shadows the field and holds the available height; the field accumulates the
		// block height.
		int contentHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		
		// The avatar is measured as a square whose side comes from this dimension resource.
		int contentColumnWidth = getResources().getDimensionPixelSize(DimenIds.status_avatar_size);

        // Reset on each pass, because the lines below add to it.
        this.contentHeight = 0;
		avatarView.measure(MeasureSpec.makeMeasureSpec(contentColumnWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(contentColumnWidth, MeasureSpec.EXACTLY));
		
		int remainingWidth = contentWidth - avatarView.getMeasuredWidth();

        // The image is measured exactly at the width and height set in its layout params.
        int value = imageView.getLayoutParams().width;
        int value1 = imageView.getLayoutParams().height;
        imageView.measure(MeasureSpec.makeMeasureSpec(value, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(value1, MeasureSpec.EXACTLY));

        remainingWidth -= imageView.getMeasuredWidth();

		// The summary, date and footer get at most the width left after the avatar and the image,
		// and an unspecified height, so each takes its natural height.
		summaryView.measure(MeasureSpec.makeMeasureSpec(remainingWidth, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.UNSPECIFIED));
        this.contentHeight += summaryView.getMeasuredHeight();

        dateView.measure(MeasureSpec.makeMeasureSpec(remainingWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.UNSPECIFIED));
        this.contentHeight += dateView.getMeasuredHeight();

        if (footerView.getVisibility() == View.VISIBLE) {
            footerView.measure(MeasureSpec.makeMeasureSpec(remainingWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.UNSPECIFIED));
            this.contentHeight += footerView.getMeasuredHeight();
        }

        // The block is the taller of the text stack and the image; for example, summary 60 plus
        // date 20 gives 80, and with a 100 px image the block is 100.
        this.contentHeight = Math.max(this.contentHeight, imageView.getMeasuredHeight());

        // The title gets the available height left over by the block, floored at 0; for example,
        // 500 available and a 100 block leaves it at most 400. Its width ignores the image width.
        contentHeight = Math.max(0, contentHeight - this.contentHeight);
        titleView.measure(MeasureSpec.makeMeasureSpec(contentWidth - avatarView.getMeasuredWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.AT_MOST));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Centers title plus block vertically; for example, a 600 px view with a 100 px title and
        // a 100 px block gives a top offset of 200.
        int titleAndContentTopPadding = (b - t - titleView.getMeasuredHeight() - contentHeight) / 2;

        int x = getPaddingLeft();
        // Used as the running y position; the avatar and the title share the same top.
        int titleAndSummaryTopPadding = titleAndContentTopPadding;
		avatarView.layout(x, titleAndSummaryTopPadding, x + avatarView.getMeasuredWidth(), titleAndSummaryTopPadding + avatarView.getMeasuredHeight());
        x += avatarView.getMeasuredWidth();

        int titleAndImageTopPadding = titleAndSummaryTopPadding;
		titleView.layout(x, titleAndImageTopPadding, x + titleView.getMeasuredWidth(), titleAndImageTopPadding + titleView.getMeasuredHeight());
        // After the title, y moves below it; the image goes at the left of the content column, and
        // x then moves past it so the text stack sits to the image's right.
        titleAndSummaryTopPadding += titleView.getMeasuredHeight();
        imageView.layout(x, titleAndSummaryTopPadding, x + imageView.getMeasuredWidth(), titleAndSummaryTopPadding + imageView.getMeasuredHeight());
        x += imageView.getMeasuredWidth();

		summaryView.layout(x, titleAndSummaryTopPadding, x + summaryView.getMeasuredWidth(), titleAndSummaryTopPadding + summaryView.getMeasuredHeight());
        titleAndSummaryTopPadding += summaryView.getMeasuredHeight();

        dateView.layout(x, titleAndSummaryTopPadding, x + dateView.getMeasuredWidth(), titleAndSummaryTopPadding + dateView.getMeasuredHeight());
        titleAndSummaryTopPadding += dateView.getMeasuredHeight();

        if (footerView.getVisibility() == View.VISIBLE)
            footerView.layout(x, titleAndSummaryTopPadding, x + footerView.getMeasuredWidth(), titleAndSummaryTopPadding + footerView.getMeasuredHeight());
	}

    @Override public final void bind(Section service, FeedItem feedItem) {
        // Stops observing the previous item's source, so a reused view is not refreshed for an
        // item it no longer shows.
        if (this.feedItem != null)
            this.feedItem.getSource().removeObserver(this);
        this.feedItem = feedItem;
        // A non-status item is still stored and returned by getItem, but the views are left
        // unfilled and no observer is added.
        if (!feedItem.type.equals("status")) {
            Log.main.warning("StatusItemView got a FeedItem that is not a status: %s", feedItem);
            return;
        }

        feedItem.getSource().addObserver(this);
        setTag(feedItem);
        // A wrapping item shows the texts and image of the item it wraps.
        FeedItem source = feedItem.original != null ? feedItem.original : feedItem;

        titleView.setText(source.getStatusTitle());
        imageView.setImageInfo(source.image);
        summaryView.setText(source.getText());
        updateDateText();

        // The footer is shown for wrapping items with text and hidden otherwise.
        if (feedItem.original != null && feedItem.getText()  != null) {
            // The footer text is the wrapping item's own text, inserted into the footer format
            // string.
            FLTextView footerTextView = (FLTextView) findViewById(ViewIds.status_footer_text);
            String f = getResources().getString(StringIds.status_footer_format);
            String originalText = feedItem.getText();
            footerTextView.setText(StringFormat.format(f, originalText));
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

	@Override
	public final FeedItem getItem() {
		return feedItem;
	}
	

	final void updateDateText() {
		// dateCreated is in seconds; multiplying by 1000L makes the product a long in
		// milliseconds, so it cannot overflow an int.
		String timeString = DateFormatter.formatTime(getContext(), feedItem.dateCreated * 1000L).toString();
		String locationString = ItemFormatter.formatSource(getContext(), feedItem.getSource());
		// The source is appended after a middle-dot separator only when it is non-empty.
		if (locationString != null && locationString.length() > 0)
			timeString = timeString + " · " + locationString;
		dateView.setText(timeString);
	}

    @Override public final void onRefresh(ItemEvent evt) {
        FlipboardManager.instance.postOnMainThread(new Runnable() {
            @Override public void run() {
                updateDateText();
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the addObserver call in bind; a later bind registers the view again.
        if (feedItem != null)
            feedItem.getSource().removeObserver(this);
    }

    @Override public final void recycle() {
	}
}
