/*
 * Draws a phone feed card for an item with an image: the image, a title, attribution and action
 * bars, a topic tag, top and bottom gradients and, for video items, a centred play button.
 * onFinishInflate finds the children, some by id and the rest through ButterKnife, and bind fills
 * them from a FeedItem and picks which optional ones show. onMeasure then chooses full or compact
 * attribution by width and decides whether the image is wide, and onLayout places everything from
 * those sizes and that flag. bind must run before the first measure, because onMeasure reads
 * feedItem. Taps and long presses on the image are replayed on the card itself.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import com.bytedance.applog.tracker.Tracker;

import flipboard.app.FeatureToggle;
import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.TopicTagView;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.gui.section.AttributionSmall;
import flipboard.gui.section.AttributionSocial;
import flipboard.gui.section.ItemActionBar;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.util.Load;

public class ImageItemViewPhone extends ViewGroup implements SectionViewHolder, View.OnClickListener, View.OnLongClickListener {

    // Whether the image's aspect ratio is within 0.4 of the screen size scaled by width and height
    public static boolean matchesScreenAspect(FeedItem item, float width, float height) {
        boolean matchesScreenAspect = false;
        Image image = item.getImage();
        if (image != null) {
            float density = FlipboardApplication.instance.getResources().getDisplayMetrics().density;
            float scaledWidth = AndroidUtil.getScreenWidth() * width / density;
            float scaledHeight = AndroidUtil.getScreenHeight() * height / density;
            // Density divides both scaled sides, so it cancels out of their ratio. On a 1080 by
            // 1920 screen, width 1 and height 0.5 give 1080 / 960 = 1.125. An image ratio of 1.5
            // differs by 0.375 and matches, while 1.6 does not. With no image the result is false.
            float aspectDiff = Math.abs(image.aspectRatio() - scaledWidth / scaledHeight);
            matchesScreenAspect = aspectDiff < 0.4f;
        }
        return matchesScreenAspect;
    }

    public AttributionServiceInfo attributionServiceInfo;
    public AttributionSmall attributionSmall;
    public ItemActionBar itemActionBar;
    public AttributionSocial attributionSocial;
    public FLStaticTextView titleView;
    public FLMediaView mediaView;
    public ImageButton playButton;
    public View topGradient;
    public View bottomGradient;
    public TopicTagView topicTagView;
    /**
     * Set by onMeasure and read by onLayout. When true, the image fills the content area and the
     * bars and title are laid over it. When false, the image is centred between the top
     * attribution and the title.
     */
    public boolean wideImage;
    /**
     * Loaded in onFinishInflate. It is the gap between the title and the footer bars, and between
     * the topic tag and the edge it is placed against.
     */
    public int itemSpace;
    public final int itemSpaceMini = getResources().getDimensionPixelSize(R.dimen.item_space_mini);
    /**
     * Set through setInverted. onMeasure ORs it with wideImage to invert all four attribution
     * views.
     */
    public boolean inverted;
    public FeedItem feedItem;

    public ImageItemViewPhone(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean setTopPadding(int topPadding) {
        // Padding is never applied here, and false is always reported.
        return false;
    }

    @Override
    public void bind(Section section, final FeedItem feedItem) {
        this.feedItem = feedItem;
        this.setTag(feedItem);

        // A video item gets a new button, which replaces the one an earlier bind added.
        if (playButton != null) {
            removeView(playButton);
            playButton = null;
        }
        if (feedItem.isVideo()) {
            playButton = new ImageButton(getContext());
            playButton.setBackgroundDrawable(null);
            playButton.setImageResource(R.drawable.audio_play_button_inverted);
            // The card itself is the listener, so a tap on the button goes through onClick and
            // reaches the card's own click handlers.
            playButton.setOnClickListener(this);
            addView(playButton);
        }

        Image image = feedItem.getImage();
        if (image != null && image.hasValidUrl()) {
            // Without a usable image URL, the gray placeholder color is set directly, so an image
            // from an earlier bind does not stay on screen.
            Load.with(getContext()).placeholder(R.color.gray_dark).load(image).into(mediaView);
        } else {
            mediaView.setImageResource(R.color.gray_dark);
        }

        String primaryText = feedItem.getPrimaryItem().getPlainText();
        String title = feedItem.getStrippedTitle();
        // A null primary text never counts as equal, so the title then falls through to the checks
        // below.
        boolean isTitleSameAsBody = primaryText != null && primaryText.equals(title);

        // Visibility is reset first because an earlier bind may have hidden the title. The title
        // is hidden if it repeats the body, otherwise it uses the stripped title, then the display
        // title, and is hidden if neither exists.
        titleView.setVisibility(VISIBLE);
        if (isTitleSameAsBody) {
            titleView.setVisibility(GONE);
        } else if (title != null) {
            titleView.setText(title);
        } else if (ItemDisplayUtil.getDisplayTitle(feedItem) != null) {
            titleView.setText(ItemDisplayUtil.getDisplayTitle(feedItem));
        } else {
            titleView.setVisibility(GONE);
        }

        attributionServiceInfo.bind(section, feedItem);

        if (FeatureToggle.isInternationalEdition()) {
            // The caret is only set in the international edition. Elsewhere the attribution view
            // keeps its current caret state.
            attributionServiceInfo.setCaretEnabled(!feedItem.hideCaretIcon);
        }

        attributionSmall.bind(section, feedItem);


        itemActionBar.bind(section, feedItem);

        if (feedItem.hasDoubleChinAttribution()) {
            attributionSocial.bind(section, feedItem);
            attributionSocial.setVisibility(VISIBLE);
        } else {
            attributionSocial.setVisibility(GONE);
        }

        FeedSectionLink feedSectionLink = feedItem.getTopicSectionLink();
        // A topic link with a null or empty title hides the tag.
        if (feedSectionLink != null && !TextUtils.isEmpty(feedSectionLink.title)) {
            topicTagView.bind(section, feedItem, feedSectionLink);
            topicTagView.setVisibility(VISIBLE);
        } else {
            topicTagView.setVisibility(GONE);
        }
        topicTagView.setSelected(true);
    }

    @Override
    public void setActionClickListener(int which, OnClickListener onClickListener) {
        // Only action 0 is handled, and other values are ignored. The listener goes to the first
        // view of both the compact and the full bar, because onMeasure shows just one of them
        // depending on width.
        if (which == 0) {
            View shareButton = attributionSmall.getActionView(which);
            if (shareButton != null) {
                shareButton.setOnClickListener(onClickListener);
            }

            View shareToBoardsButton = itemActionBar.getViewAt(which);
            if (shareToBoardsButton != null) {
                shareToBoardsButton.setOnClickListener(onClickListener);
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);
        mediaView = (FLMediaView) findViewById(R.id.image);
        mediaView.setOnClickListener(this);
        mediaView.setOnLongClickListener(this);
        titleView = (FLStaticTextView) findViewById(R.id.title);
        attributionServiceInfo = (AttributionServiceInfo) findViewById(R.id.attribution);
        attributionSmall = (AttributionSmall) findViewById(R.id.attribution_small);
        itemSpace = getResources().getDimensionPixelSize(R.dimen.item_space);
        // ButterKnife fills topGradient, bottomGradient, itemActionBar, attributionSocial and
        // topicTagView. onMeasure and onLayout dereference them, so this must run before the first
        // measure.
        ButterKnife.bind(this);

        // Read once per inflation, so a change to the preference only affects views inflated
        // later. It is always false in debug mode.
        simpleCuration = !FlipboardApplication.debugMode && FlipboardManager.instance.settingsPrefs.getBoolean("use_simple_curation", false);
    }

    /**
     * Set through setIsFullBleed. It pushes the top attribution down by the action bar height,
     * lengthens the top gradient by the same amount, and makes wideImage true whenever an image
     * exists.
     */
    public boolean fullBleed;
    public boolean simpleCuration;

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Content height without vertical padding. The footer bars are stacked upward from this
        // value.
        int height = bottom - top;
        height -= getPaddingTop() + getPaddingBottom();

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int attributionTop = paddingTop;
        if (fullBleed) {
            attributionTop += getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        }

        int aboveMediaHeight = attributionTop;

        // Bottom edge of the top attribution, which is the highest point where a centred image may
        // start.
        aboveMediaHeight += attributionServiceInfo.getMeasuredHeight();
        if (attributionServiceInfo.getVisibility() != GONE) {
            attributionServiceInfo.layout(0, attributionTop, attributionServiceInfo.getMeasuredWidth(), aboveMediaHeight);
        }


        // Footer views are stacked upward from the bottom, the compact attribution lowest.
        int bottomY = height;

        if (attributionSmall.getVisibility() != GONE) {
            bottomY -= attributionSmall.getMeasuredHeight();
            attributionSmall.layout(0, bottomY, attributionSmall.getMeasuredWidth(), bottomY + attributionSmall.getMeasuredHeight());
        }

        if (itemActionBar.getVisibility() != GONE) {
            bottomY -= itemActionBar.getMeasuredHeight();
            itemActionBar.layout(0, bottomY, itemActionBar.getMeasuredWidth(), bottomY + itemActionBar.getMeasuredHeight());
        }

        if (attributionSocial.getVisibility() != GONE) {
            bottomY -= attributionSocial.getMeasuredHeight();
            attributionSocial.layout(0, bottomY, attributionSocial.getMeasuredWidth(), bottomY + attributionSocial.getMeasuredHeight());
        }

        // For a content height of 1000 with the compact bar gone, an action bar 120 high and a
        // social bar 80 high, the action bar spans 880 to 1000, the social bar 800 to 880, and the
        // title's bottom is at 800 minus itemSpace.
        int titleY = bottomY - itemSpace;
        int titleTop = titleY - titleView.getMeasuredHeight();

        if (!wideImage) {
            // The image is centred in the gap between the top attribution and the title, or the
            // footer if the title is hidden. With aboveMediaHeight 100, titleTop 700 and an image
            // 400 high, mediaTop is 100 + 300 - 200 = 200. An 800-high image would give 0 and is
            // clamped to 100.
            int availableSpace = titleView.getVisibility() != GONE ? titleTop : bottomY;
            availableSpace -= aboveMediaHeight;
            int mediaTop = aboveMediaHeight + availableSpace / 2 - mediaView.getMeasuredHeight() / 2;
            mediaTop = Math.max(mediaTop, aboveMediaHeight);

            mediaView.layout(paddingLeft, mediaTop, paddingLeft + mediaView.getMeasuredWidth(), mediaTop + mediaView.getMeasuredHeight());

            if (topicTagView.getVisibility() != View.GONE) {
                // The tag's bottom edge sits itemSpace above the image's bottom, inset
                // itemSpaceMini from the left.
                int topicTagViewTop = mediaTop + mediaView.getMeasuredHeight() - itemSpace;
                topicTagView.layout(itemSpaceMini, topicTagViewTop - topicTagView.getMeasuredHeight(), itemSpaceMini + topicTagView.getMeasuredWidth(), topicTagViewTop);
            }


        } else {
            // A wide image starts at the padding origin, and the bars and title are drawn over it.
            mediaView.layout(paddingLeft, paddingTop, paddingLeft + mediaView.getMeasuredWidth(), paddingTop + mediaView.getMeasuredHeight());
            topGradient.layout(paddingLeft, paddingTop, paddingLeft + topGradient.getMeasuredWidth(), paddingTop + topGradient.getMeasuredHeight());
            if (topicTagView.getVisibility() != View.GONE) {
                // Here the tag sits itemSpace above the title's top edge instead of against the
                // image.
                int topicTagViewTop = titleTop - itemSpace;
                topicTagView.layout(itemSpaceMini, topicTagViewTop - topicTagView.getMeasuredHeight(), itemSpaceMini + topicTagView.getMeasuredWidth(), topicTagViewTop);
            }
        }

        if (titleView.getVisibility() == View.VISIBLE) {
            titleView.layout(itemSpaceMini, titleTop, itemSpaceMini + titleView.getMeasuredWidth(), titleTop + titleView.getMeasuredHeight());
            // mediaView was laid out just above, so getBottom reflects this pass. The title is
            // white when the image reaches down to it and black when it sits fully below the
            // image.
            titleView.setTextColor(mediaView.getBottom() >= titleView.getTop() ? getResources().getColor(R.color.white) : getResources().getColor(R.color.black));
        }
        if (bottomGradient.getVisibility() == View.VISIBLE) {
            // The gradient's bottom edge is aligned with the image's bottom edge, so it spans the
            // overlaid footer and title.
            bottomGradient.layout(0, mediaView.getBottom() - bottomGradient.getMeasuredHeight(), bottomGradient.getMeasuredWidth(), mediaView.getBottom());
        }

        if (playButton != null) {
            // The play button is centred on the image.
            int playLeft = mediaView.getLeft() + mediaView.getMeasuredWidth() / 2 - playButton.getMeasuredWidth() / 2;
            // The same centring applies vertically: an image at top 200 that is 600 high, with an
            // 80-high button, gives playTop 200 + 300 - 40 = 460.
            int playTop = mediaView.getTop() + mediaView.getMeasuredHeight() / 2 - playButton.getMeasuredHeight() / 2;
            playButton.layout(playLeft, playTop, playLeft + playButton.getMeasuredWidth(), playTop + playButton.getMeasuredHeight());
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The sizes from both specs are used as the view's own size whatever their mode, and
        // setMeasuredDimension reports them unchanged.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);

        int dpWidth = (int) (width / getResources().getDisplayMetrics().density);
        if (dpWidth < 300) { // below 300dp, show the compact attribution instead
            attributionServiceInfo.setVisibility(GONE);
            itemActionBar.setVisibility(GONE);
            attributionSmall.setVisibility(VISIBLE);
        } else {
            attributionServiceInfo.setVisibility(VISIBLE);
            itemActionBar.setVisibility(VISIBLE);
            attributionSmall.setVisibility(GONE);
        }

        if (simpleCuration) {
            // The simple curation preference hides the top attribution at every width.
            attributionServiceInfo.setVisibility(GONE);
        }

        int availableWidth = width - getPaddingLeft() - getPaddingRight();
        int availableHeight = height - getPaddingTop() - getPaddingBottom();
        // Leaves itemSpaceMini on each side, matching where onLayout places the title.
        int titleWidth = availableWidth - itemSpaceMini * 2;
        int titleHeight = availableHeight - getPaddingBottom() * 2;

        // Measure non-image views
        if (attributionServiceInfo.getVisibility() != GONE) {
            // The bars are measured first, at the exact full width, because their heights feed
            // overlayHeight and usedHeight below.
            attributionServiceInfo.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
        if (attributionSmall.getVisibility() != GONE) {
            attributionSmall.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
        if (itemActionBar.getVisibility() != GONE) {
            itemActionBar.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
        if (attributionSocial.getVisibility() != GONE) {
            attributionSocial.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }

        // Image

        float screenAspect = (float) width / (float) height;
        float imageAspect = 0;

        // feedItem must already be bound, or this throws.
        Image image = feedItem.getImage();
        if (image != null) {
            imageAspect = (float) image.original_width / (float) image.original_height;
            // The difference is signed, so every image narrower than the view counts as wide. In a
            // 1080 by 1920 view (ratio 0.5625), a 900 by 1600 image and a 600 by 1800 image are
            // wide. A 1600 by 900 image (1.778, difference 1.215) is not.
            wideImage = fullBleed || imageAspect - screenAspect < 0.4f;
        } else {
            wideImage = false;
        }

        attributionServiceInfo.setInverted(wideImage || inverted);
        attributionSmall.setInverted(wideImage || inverted);
        itemActionBar.setInverted(wideImage || inverted);
        attributionSocial.setInverted(wideImage || inverted);

        int overlayHeight = 0;

        if (wideImage) {
            // A wide image fills the whole content area exactly.
            mediaView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY));

            bottomGradient.setVisibility(VISIBLE);

            if (attributionSmall.getVisibility() != GONE) {
                // overlayHeight sums the visible footer bars drawn over the image. The title is
                // added further down.
                overlayHeight += attributionSmall.getMeasuredHeight();
            }
            if (itemActionBar.getVisibility() != GONE) {
                overlayHeight += itemActionBar.getMeasuredHeight();
            }
            if (attributionSocial.getVisibility() != GONE) {
                overlayHeight += attributionSocial.getMeasuredHeight();
            }

            if (attributionServiceInfo.getVisibility() != GONE) {
                topGradient.setVisibility(VISIBLE);
                // The top gradient is 1.5 times the top attribution's height, so 100 gives 150,
                // plus the action bar height under fullBleed.
                int topGradientHeight = (int) (attributionServiceInfo.getMeasuredHeight() * 1.5);
                if (fullBleed) {
                    topGradientHeight += getResources().getDimensionPixelSize(R.dimen.action_bar_height);
                }
                final int gradientHeightSpec = MeasureSpec.makeMeasureSpec(topGradientHeight, MeasureSpec.EXACTLY);
                topGradient.measure(widthMeasureSpec, gradientHeightSpec);

            }
        } else {
            bottomGradient.setVisibility(GONE);
            topGradient.setVisibility(GONE);
            // Measure the surrounding views
            // so that we know how much space is left
            // for the image
            int usedHeight = 0;

            // Measure above the image
            if (attributionServiceInfo.getVisibility() != GONE) {
                usedHeight += attributionServiceInfo.getMeasuredHeight();
            }
            // Measure under the image
            if (attributionSmall.getVisibility() != GONE) {
                usedHeight += attributionSmall.getMeasuredHeight();
            }

            if (itemActionBar.getVisibility() != GONE) {
                usedHeight += itemActionBar.getMeasuredHeight();
            }

            if (attributionSocial.getVisibility() != GONE) {
                usedHeight += attributionSocial.getMeasuredHeight();
            }


            // Measure image
            final int imageWidthSpec = widthMeasureSpec;
            // The image may take at most the height the bars leave, and its width spec is the
            // parent's own.
            final int imageHeightSpec = MeasureSpec.makeMeasureSpec(availableHeight - usedHeight, MeasureSpec.AT_MOST);
            mediaView.measure(imageWidthSpec, imageHeightSpec);

            titleHeight -= attributionServiceInfo.getMeasuredHeight();
        }

        if (topicTagView.getVisibility() == View.VISIBLE) {
            topicTagView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
            // The inner subtraction runs first, so titleHeight falls by the tag height minus
            // itemSpace. A 60-high tag with itemSpace 16 takes 44.
            titleHeight -= topicTagView.getMeasuredHeight() - itemSpace;
        }

        if (titleView.getVisibility() == VISIBLE) {
            titleView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.AT_MOST));
            overlayHeight += titleView.getMeasuredHeight();
        }
        if (bottomGradient.getVisibility() != GONE) {
            // In a wide layout with footer bars 200 high and a title 100 high, the gradient is 450
            // high. In a non-wide layout the gradient is GONE and this is skipped.
            int gradientHeight = (int) (overlayHeight * 1.5);
            bottomGradient.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(gradientHeight, MeasureSpec.EXACTLY));
        }

        if (playButton != null) {
            // The button may use at most the content area in either direction.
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
        // Reports the click to the Tracker, then replays it on the card. This covers taps on both
        // the image and the play button.
        Tracker.onClick(view);
        // Pass on click event to wrapper
        performClick();
    }

    @Override
    public boolean onLongClick(@NonNull View view) {
        // Pass on long click event to wrapper
        return performLongClick();
    }

    /**
     * Takes effect at the next measure, where it is combined with wideImage. No relayout is
     * requested here.
     */
    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public void setIsFullBleed(boolean fullBleed) {
        this.fullBleed = fullBleed;
    }
}
