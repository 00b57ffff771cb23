/*
 * Wraps another section view holder, the child, to show a native ad: a promoted label and an
 * optional caret at the top, the child's view in a container, and a call-to-action button below.
 * setChildView must run before bind or measure, since both use childViewHolder. bind passes the
 * ad's referred item to the child, shows the button only for non-blank text, and shows the caret
 * menu only in the international edition. onMeasure asks the child whether it takes the promoted
 * row's height as top padding; the answer chooses the label color and whether onLayout pushes the
 * container down. Clicks on the child or this view log the ad click and, when a referred item
 * exists, hand it to the ad manager.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import com.bytedance.applog.tracker.Tracker;

import flipboard.app.FeatureToggle;
import flipboard.app.flipping.FLViewIntf;
import flipboard.cn.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.model.FeedItem;
import flipboard.service.FLAdManager;
import flipboard.service.Section;
import flipboard.toolbox.JavaUtil;
import flipboard.util.FlipboardUtil;

/**
 * Decorator view for native ad items.
 */
public class NativeAdItemView extends FLViewGroup implements SectionViewHolder, View.OnClickListener, FLViewIntf {
    public View promotedCaretWrapper;
    public FLChameleonImageView promotedCaret;
    public FLTextView promotedTextView;
    public FLButton callToActionButton;
    public ViewGroup container;

    public FeedItem feedItem;
    /**
     * Set by setChildView; used without a null check in bind, onMeasure and the click paths.
     */
    public SectionViewHolder childViewHolder;
    /**
     * Recomputed on every measure: true means the child took the promoted height as top padding,
     * so the label overlaps the child and is drawn in white.
     */
    public boolean promotedBelow;
    public Section section;

    public NativeAdItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds the ad item.
     *
     * @param section  Current section.
     * @param feedItem Ad data.
     */
    @Override
    public void bind(Section section, final FeedItem feedItem) {
        this.section = section;
        this.feedItem = feedItem;

        // The child shows the item the ad refers to, not the ad wrapper item.
        childViewHolder.bind(section, feedItem.refersTo);

        String cta = feedItem.refersTo.getCallToActionText();
        if (!JavaUtil.isBlank(cta)) {
            callToActionButton.setText(cta);
            callToActionButton.setVisibility(VISIBLE);
        } else {
            callToActionButton.setVisibility(GONE);
        }

        // Hide the item's own caret icon
        feedItem.hideCaretIcon = true;

        if (FeatureToggle.isInternationalEdition()) {
            promotedCaretWrapper.setVisibility(VISIBLE);
            promotedCaretWrapper.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // The feed-tuning menu is for the referred item and is anchored on the caret
                    // view.
                    FlipboardUtil.showFeedTuningMenu(section, feedItem.refersTo, promotedCaret, "layout");
                }
            });
        } else {
            promotedCaretWrapper.setVisibility(GONE);
        }

        // Both the child's view and this view route clicks to onClick; this replaces any click
        // listener the child had on its own view.
        childViewHolder.getView().setOnClickListener(this);
        setOnClickListener(this);
    }

    public boolean highlighted = false;
    public int position = Integer.MIN_VALUE;

    @Override
    public void onFlipStateChanged(boolean highlighted, int position) {
        this.highlighted = highlighted;
        this.position = position;
    }

    @Override
    public void onClick(@NonNull View v) {
        Tracker.onClick(v);
        // The click is logged before it is handled and reads flintAd directly, so every bound ad
        // item needs one.
        FLAdManager.logAdClick(feedItem.flintAd.click_value, feedItem.flintAd.click_tracking_urls, feedItem.impressionId);
        FLAdManager.log.info("native google ad clicked");

        // Without a referred item, the click is only logged.
        if (feedItem.refersTo != null) {
            FLAdManager.handleAdClick(v.getContext(), section, feedItem.flintAd, feedItem.refersTo.sourceURL);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        promotedCaret.setDefaultColorResource(R.color.grey_text_attribution);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int right = r - l - getPaddingRight();
        int topOffset = getPaddingTop();

        int promotedViewMaxH = 0;

        // The caret wrapper is right-aligned against the right padding edge, and its laid-out
        // height is kept for the offset below.
        if (promotedCaretWrapper.getVisibility() != View.GONE) {
            promotedViewMaxH = layoutTopAligned(promotedCaretWrapper, topOffset,
                    // anchor to the right, left = right - width
                    right - FLViewGroup.getMeasuredWidthWithMargins(promotedCaretWrapper), right,
                    Gravity.CENTER);
        }

        //layout promotedTextView
        int promotedTextHeight = FLViewGroup.layoutTopAligned(promotedTextView , topOffset, paddingLeft,
                FLViewGroup.getMeasuredWidthWithMargins(promotedTextView), Gravity.CENTER);

        // When the child did not take the promoted height as padding, the container starts below
        // the taller of the label and caret; otherwise the promoted row overlaps the child's top.
        if (!promotedBelow) {
            topOffset += Math.max(promotedViewMaxH, promotedTextHeight);
        }

        // layout container
        topOffset +=  FLViewGroup.layoutTopAligned(container, topOffset, paddingLeft, right, Gravity.CENTER);

        //layout call to action
        FLViewGroup.layoutTopAligned(callToActionButton, topOffset, paddingLeft, right, Gravity.CENTER);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        // The button and label are measured first because their heights count as used height for
        // the container.
        measureChildNoMargins(callToActionButton, widthMeasureSpec, heightMeasureSpec);
        measureChildNoMargins(promotedTextView, widthMeasureSpec, heightMeasureSpec);
        int promotedViewMaxHeight = FLViewGroup.getMeasuredHeightWithMargins(promotedTextView);

        if (promotedCaretWrapper.getVisibility() != GONE) {
            measureChildNoMargins(promotedCaretWrapper, widthMeasureSpec, heightMeasureSpec);
            promotedViewMaxHeight = Math.max(FLViewGroup.getMeasuredHeightWithMargins(promotedCaretWrapper), promotedViewMaxHeight);
        }

        int calltoActionHeight = FLViewGroup.getMeasuredHeightWithMargins(callToActionButton);
        // Must be read before the container is measured, since it decides whether the promoted
        // height counts as used.
        promotedBelow = childViewHolder.setTopPadding(promotedViewMaxHeight);

        int textColorResId;
        if (!promotedBelow) {
            // Example: a 40px button and a 30px promoted row leave the container the height minus
            // 70; when promotedBelow, only 40 is subtracted.
            calltoActionHeight += promotedViewMaxHeight;
            textColorResId = R.color.grey_text_attribution;
        } else {
            textColorResId = R.color.white;
        }

        int textColor = getResources().getColor(textColorResId);
        promotedTextView.setTextColor(textColor);
        promotedCaret.setDefaultColor(textColor);

        measureChildWithMargins(container, widthMeasureSpec, 0,
                heightMeasureSpec, calltoActionHeight);

        // The view's own size comes from the specs and suggested minimums, not from its children.
        setMeasuredDimension(w, h);
    }

    public void setChildView(SectionViewHolder viewHolder) {
        childViewHolder = viewHolder;
        // Each call adds another view to the container; the holder from the last call is the one
        // used.
        container.addView(childViewHolder.getView());
    }

    @Override
    public boolean setTopPadding(int topPadding) {
        // This wrapper never takes top padding from its own parent.
        return false;
    }

    @Override
    public void setActionClickListener(int actionIndex, OnClickListener listener) {
        // Action clicks belong to the child's actions, so they are forwarded unchanged.
        childViewHolder.setActionClickListener(actionIndex, listener);
    }

    public void onCallToActionClick() {
        // Performs a click on the child's view, which bind routed to onClick, so the button logs
        // and handles the ad click the same way.
        childViewHolder.getView().performClick();
    }

    @Override
    public FeedItem getItem() {
        // Returns the ad wrapper item, not the item it refers to.
        return feedItem;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }
}
