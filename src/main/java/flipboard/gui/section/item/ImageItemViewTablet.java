/*
 * Draws a tablet feed card in which the image fills the content area, a gradient rises from its
 * bottom edge, and an attribution bar with the title above it is laid over the image's lower part.
 * Video items also get a centred play button. bind loads the image, picks the title and binds the
 * attribution. It keeps the section and item, because onMeasure may swap in a compact attribution
 * and must bind it again. onMeasure sizes the image, attribution, title and gradient, and onLayout
 * stacks the attribution and title upward from the bottom.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;

import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.section.Attribution;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.Section;
import flipboard.util.Load;

public class ImageItemViewTablet extends ViewGroup implements SectionViewHolder, View.OnClickListener, View.OnLongClickListener {

    public Attribution attribution;
    public FLStaticTextView titleView;
    public FLMediaView mediaView;
    public View gradientView;
    /**
     * Set once the compact attribution is swapped in and never cleared. The swap therefore happens
     * at most once and is not undone if the view later gets wider.
     */
    public boolean smallAttributionAdded;
    public ImageButton playButton;
    public final int itemSpaceMini = getResources().getDimensionPixelSize(R.dimen.item_space_mini);
    /**
     * Kept from bind so onMeasure can bind a newly inflated compact attribution.
     */
    public Section section;
    public FeedItem feedItem;

    public ImageItemViewTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean setTopPadding(int topPadding) {
        return false;
    }

    @Override
    public void bind(Section section, final FeedItem feedItem) {
        this.feedItem = feedItem;
        this.section = section;
        this.setTag(feedItem);

        // As on phone, each bind of a video item adds a play button, replacing any earlier one.
        if (playButton != null) {
            removeView(playButton);
            playButton = null;
        }
        if (feedItem.isVideo()) {
            playButton = new ImageButton(getContext());
            playButton.setBackgroundDrawable(null);
            playButton.setImageResource(R.drawable.audio_play_button_inverted);
            // The play button forwards taps to the card the same way onClick does. Long presses on
            // it are not forwarded.
            playButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(@NonNull View v) {
                    Tracker.onClick(v);
                    ImageItemViewTablet.this.performClick();
                }
            });
            addView(playButton);
        }

        Image image = feedItem.getImage();
        if (image != null && image.hasValidUrl()) {
            Load.with(getContext()).placeholder(R.color.gray_dark).load(image).into(mediaView);
        } else {
            mediaView.setImageResource(R.color.gray_dark);
        }

        // Unlike on phone, the title is not compared with the body text.
        String title = feedItem.getStrippedTitle();

        titleView.setVisibility(VISIBLE);
        if (title != null) {
            titleView.setText(title);
        } else if (ItemDisplayUtil.getDisplayTitle(feedItem) != null) {
            titleView.setText(ItemDisplayUtil.getDisplayTitle(feedItem));
        } else {
            titleView.setVisibility(GONE);
        }

        attribution.bind(section, feedItem);
    }

    @Override
    public void setActionClickListener(int which, OnClickListener onClickListener) {

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);
        mediaView = (FLMediaView) findViewById(R.id.image);
        mediaView.setOnClickListener(this);
        mediaView.setOnLongClickListener(this);
        titleView = (FLStaticTextView) findViewById(R.id.title);
        attribution = (Attribution) findViewById(R.id.attribution);
        gradientView = findViewById(R.id.gradient);
    }
    
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int height = bottom - top;
        // Absolute y of the content's bottom edge. The top padding is not subtracted, because
        // positions here are measured from the view's top.
        height -= getPaddingBottom();

        // Position image
        mediaView.layout(paddingLeft, paddingTop, paddingLeft + mediaView.getMeasuredWidth(), paddingTop + mediaView.getMeasuredHeight());

        // The attribution is inset itemSpaceMini from the left and the bottom. The title gets a
        // second itemSpaceMini of left inset.
        paddingLeft += itemSpaceMini;
        int bottomY = height - itemSpaceMini;

        // Layout attribution and title
        attribution.layout(paddingLeft, bottomY - attribution.getMeasuredHeight(), paddingLeft + attribution.getMeasuredWidth(), bottomY);

        if (titleView.getVisibility() == View.VISIBLE) {
            paddingLeft += itemSpaceMini;
            // With height 1000, itemSpaceMini 8, an attribution 100 high and a title 150 high, the
            // attribution spans 892 to 992 and the title spans 742 to 892.
            bottomY -= attribution.getMeasuredHeight();
            int titleTop = bottomY - titleView.getMeasuredHeight();
            titleView.layout(paddingLeft, titleTop, paddingLeft + titleView.getMeasuredWidth(), titleTop + titleView.getMeasuredHeight());
            // Because the image fills the content area, the title normally overlaps it and is
            // drawn white.
            titleView.setTextColor(mediaView.getBottom() >= titleView.getTop() ? getResources().getColor(R.color.white) : getResources().getColor(R.color.black));
        }

        // Layout bottom gradient over the image
        // so that it corresponds to how far up the title views extends
        if (gradientView.getVisibility() == View.VISIBLE) {
            // Its height comes from onMeasure, which measures it only while the title is visible.
            gradientView.layout(0, mediaView.getBottom() - gradientView.getMeasuredHeight(), gradientView.getMeasuredWidth(), mediaView.getBottom());
        }

        if (playButton != null) {
            int playLeft = mediaView.getLeft() + mediaView.getMeasuredWidth() / 2 - playButton.getMeasuredWidth() / 2;
            int playTop = mediaView.getTop() + mediaView.getMeasuredHeight() / 2 - playButton.getMeasuredHeight() / 2;
            playButton.layout(playLeft, playTop, playLeft + playButton.getMeasuredWidth(), playTop + playButton.getMeasuredHeight());
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        
        int dpWidth = (int) (width / getResources().getDisplayMetrics().density);
        // Below 300dp, the attribution is replaced once by the compact layout. The new view is
        // inflated without a parent, given the old id so lookups by R.id.attribution still find
        // it, and bound with the kept section and item, so bind must have run first.
        if (dpWidth < 300 && !smallAttributionAdded) {
            removeView((View) attribution);
            attribution = (Attribution) inflate(getContext(), R.layout.attribution_item_small, null);
            attribution.setId(R.id.attribution);
            attribution.bind(section, feedItem);
            addView((View) attribution);
            smallAttributionAdded = true;
        }
          
        int availableWidth = width - getPaddingLeft() - getPaddingRight();
        int availableHeight = height - getPaddingTop() - getPaddingBottom();
        int titleWidth = availableWidth - itemSpaceMini * 2;
        int titleHeight = availableHeight - getPaddingBottom() * 2;

        // The attribution always uses its inverted style, since it is always drawn over the image.
        attribution.setInverted(true);
        mediaView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY));
        // Its width leaves itemSpaceMini on each side, matching its left inset in onLayout.
        attribution.measure(MeasureSpec.makeMeasureSpec(availableWidth - itemSpaceMini * 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(availableHeight - itemSpaceMini * 2, MeasureSpec.AT_MOST));

        if (titleView.getVisibility() == VISIBLE) {
            titleView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.AT_MOST));
            // The gradient is 1.5 times the attribution plus title height, so 100 + 150 = 250
            // gives 375.
            int gradientHeight = attribution.getMeasuredHeight() + titleView.getMeasuredHeight();
            gradientHeight = (int) (gradientHeight * 1.5);
            gradientView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(gradientHeight, MeasureSpec.EXACTLY));
        }
        if (playButton != null) {
            playButton.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST));
        }
        
        setMeasuredDimension(width, height);
    }


    @Override
    public FeedItem getItem() {
        return feedItem;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onClick(@NonNull View view) {
        Tracker.onClick(view);
        // Pass on click event to wrapper
        performClick();
    }

    @Override
    public boolean onLongClick(@NonNull View v) {
        // Pass on long click event to wrapper
        return performLongClick();
    }
}
