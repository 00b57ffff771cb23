/*
 * A section cover tile that shows a feed item's title and attribution. In its inverted style it
 * can also show the item's image, and it can show a logo that reacts to double taps. A caret opens
 * the feed tuning menu. The constructor runs init, which applies styled attributes, inflates the
 * layout and binds the child views; bind then fills those views from a Section and a FeedItem.
 * onMeasure sizes the children against the whole tile and keeps the caret's width free of the
 * title. onLayout stacks the attribution and title up from the bottom and places the image, logo
 * and caret at the top.
 */
package flipboard.gui.section.cover;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.bytedance.applog.tracker.Tracker;

import flipboard.activities.FlipboardAuthenticatorFragment;
import flipboard.app.FeatureToggle;
import flipboard.cn.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.section.AttributionSmall;
import flipboard.gui.section.item.SectionViewHolder;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.ActivityUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.Load;

import io.sweers.barber.Barber;

public class HomeFeedCoverItem extends FLViewGroup implements SectionViewHolder {
    public FLStaticTextView titleTextView;
    public AttributionSmall attributionSmall;
    public View rippleView;
    public FLMediaView itemImageView;
    public FLChameleonImageView caretIcon;
    public View caretWrapper;
    public ImageView logoView;
    // Set from the view's styled attributes
    public boolean inverted;
    /**
     * When set, bind shows the logo view and attaches its double-tap handler; otherwise the logo
     * is hidden and left out of measuring and layout.
     */
    public boolean showLogo;
    /**
     * Item from the last bind call; getItem returns it, and the caret listener reads it when
     * clicked, so a rebind changes which item the menu acts on.
     */
    public FeedItem feedItem;

    public HomeFeedCoverItem(Context context) {
        super(context);
        // This constructor passes null attributes, so styling reads nothing and inverted and
        // showLogo keep their false defaults.
        init(null);
    }

    @Override
    public void bind(final Section section, final FeedItem item) {
        // The tag lets code holding only the view find the item it shows.
        setTag(item);
        feedItem = item;
        titleTextView.setText(item.getStrippedTitle());
        attributionSmall.bind(section, item);
        // Inverted tiles draw light text and inverted attribution, which fit over the item's
        // image.
        if (inverted) {
            titleTextView.setTextColor(getResources().getColor(R.color.background_light));
            attributionSmall.setInverted(true);
            // Without an image, the inverted tile falls back to dark text and non-inverted
            // attribution.
            if (item.hasImage()) {
                Image image = item.getImage();
                if (image != null) {
                    // Images whose hints contain "nocrop" are shown whole with FIT_CENTER; other
                    // images keep whatever scale type the view already has.
                    if (image.original_hints != null && image.original_hints.contains("nocrop")) {
                        itemImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                    // The light gray box shows until the image has loaded into the media view.
                    Load.with(getContext())
                            .load(image)
                            .placeholder(R.drawable.light_gray_box)
                            .into(itemImageView);
                }
                itemImageView.setVisibility(VISIBLE);
            } else {
                itemImageView.setVisibility(GONE);
                titleTextView.setTextColor(getResources().getColor(R.color.true_black));
                attributionSmall.setInverted(false);
                caretIcon.setDefaultColorResource(R.color.grey_text_attribution);
            }
            caretIcon.setDefaultColorResource(R.color.white);
        } else {
            // Non-inverted tiles never show the image, whether or not the item has one.
            itemImageView.setVisibility(GONE);
            caretIcon.setDefaultColorResource(R.color.grey_text_attribution);
        }
        // The caret and its tuning-menu listener appear only while the feature is enabled;
        // otherwise the caret is hidden and onMeasure reserves no width for it.
        if (!FlipboardManager.instance.isFeatureDisabled()) {
            caretWrapper.setVisibility(VISIBLE);
            caretWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    FlipboardUtil.showFeedTuningMenu(section, feedItem, caretIcon, "layout");
                }
            });
        } else {
            caretWrapper.setVisibility(GONE);
        }

        if (showLogo) {
            logoView.setVisibility(VISIBLE);
            // A new detector is built on every bind with showLogo set; it posts through a
            // main-looper Handler.
            GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // A double tap opens the login screen only for users without an account; for
                    // other users the tap is consumed and does nothing.
                    if(FlipboardManager.instance.getUser().hasNoFlipboardAccount()){
                        ActivityUtil.INSTANCE.openLogin(getContext(), "cover_page");
                    }
                    return true;
                }
            }, new Handler(Looper.getMainLooper()));
            logoView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, @NonNull MotionEvent event) {
                    detector.onTouchEvent(event);
                    // Returning true consumes every touch, so the detector receives the whole down
                    // and up sequence it needs to recognise a double tap.
                    return true;
                }
            });
        }else {
            logoView.setVisibility(GONE);
        }
    }

    @Override
    public void setActionClickListener(int action, OnClickListener listener) {
        // Actions with no matching child view are ignored, and the listener is dropped.
        View actionView = getChildView(action);
        if (actionView != null) {
            actionView.setOnClickListener(listener);
        }
    }

    @Nullable
    public View getChildView(int index) {
        // Only action 0 maps to a view: the attribution's action view for that same index. Every
        // other value returns null.
        switch (index) {
            case 0: {
                return attributionSmall.getActionView(index);
            }
            default:
                return null;
        }
    }

    @Override
    public boolean setTopPadding(int topPadding) {
        // Returns false, meaning this tile does not apply the requested top padding.
        return false;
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
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // h is the bottom edge inside the bottom padding. Top padding plays no part in this
        // layout.
        int h = b - t - getPaddingBottom();
        int x = getPaddingLeft();

        // The ripple spans the full width from the top edge, ignoring padding; onMeasure gives it
        // the whole tile size.
        layoutTopAligned(rippleView, 0, 0, r - l, 1);

        if (logoView.getVisibility() != GONE) {
            layoutTopAligned(logoView, 0, x, r - l - getPaddingRight(), Gravity.LEFT);
        }

        if (itemImageView.getVisibility() != GONE) {
            layoutTopAligned(itemImageView, 0, x, r - l - getPaddingRight(), Gravity.CENTER_HORIZONTAL);
        }

        int bottomGutter = 0;
        // The attribution sits at the bottom, and the value returned from placing it becomes the
        // gutter above it. For example, with h = 400 and a result of 40, the title's bottom edge
        // lands at 360.
        bottomGutter += layoutBottomAligned(attributionSmall, h - bottomGutter, x, r - l - getPaddingRight(), Gravity.CENTER);
        layoutBottomAligned(titleTextView, h - bottomGutter, x, r - l - getPaddingRight(), Gravity.LEFT);

        if (caretWrapper.getVisibility() != GONE) {
            // The caret is pinned to the top-right corner just inside the right padding, at its
            // measured size.
            caretWrapper.layout(r - l - getPaddingRight() - caretWrapper.getMeasuredWidth(), 0,
                    r - l - getPaddingRight(), caretWrapper.getMeasuredHeight());
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        if (logoView.getVisibility() != GONE) {
            measureChildNoMargins(logoView, widthMeasureSpec, heightMeasureSpec);
        }
        int caretWrapperW = 0;
        if (caretWrapper.getVisibility() != GONE) {
            measureChildNoMargins(caretWrapper, widthMeasureSpec, heightMeasureSpec);
            caretWrapperW = getMeasuredWidthWithMargins(caretWrapper);
        }
        // The title may use at most the width left beside the caret. For example, w = 300 and a
        // caret of 48 give the title at most 252.
        measureChildNoMargins(titleTextView,
                MeasureSpec.makeMeasureSpec(w - caretWrapperW, MeasureSpec.AT_MOST), heightMeasureSpec);
        measureChildNoMargins(attributionSmall, widthMeasureSpec, heightMeasureSpec);
        measureChildNoMargins(itemImageView, widthMeasureSpec, heightMeasureSpec);
        if (itemImageView.getVisibility() != GONE) {
            // After the normal measure, a visible image is measured again at exactly the tile's
            // size, so it fills the whole tile behind the text.
            itemImageView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }

        rippleView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));


        setMeasuredDimension(w, h);
    }

    public final void init(AttributeSet attrs) {
        // With null attrs, styling reads nothing and only records this view as styled.
        Barber.style(this, attrs, flipboard.app.R.styleable.HomeFeedCoverItem);

        LayoutInflater.from(getContext()).inflate(R.layout.home_feed_cover_item, this);
        // Binding must follow inflation, because the bound views come from the inflated layout.
        ButterKnife.bind(this);
        attributionSmall.setTouchFeedbackDisabled(true);
    }

}
