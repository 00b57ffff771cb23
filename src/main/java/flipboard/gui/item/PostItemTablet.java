/*
 * Shows one feed item on a tablet page as a custom ViewGroup that sizes and places a title, meta
 * line, image, caption, kicker, footer, action view and two overlays. bind() fills the child views
 * from a FeedItem and Section, then onMeasure() picks a LayoutMode from the item's image size and
 * the space given and sizes every child against a shrinking vertical budget. onLayout() reads that
 * same layoutMode and the measured sizes to place the children, so it depends on a measure pass
 * having run after bind(). onPageOffsetChange() loads the image when the page comes into range and
 * swaps in a fresh image view when it leaves.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.ColorIds;
import flipboard.app.DimenIds;
import flipboard.app.ViewIds;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.ImageScaleMode;
import flipboard.gui.PageOffsetListener;
import flipboard.model.Bindable;
import flipboard.model.FeedItem;
import flipboard.model.ImageInfo;
import flipboard.model.ItemEvent;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.settings.Googlereader;
import flipboard.util.AndroidUtil;

public class PostItemTablet extends ViewGroup implements Bindable, PageOffsetListener, FeedItemHost {
    FLStaticTextView titleView;
    FLStaticTextView metaView;
    FLImageView imageView;
    FLLabelTextView captionView;
    View footerView;
    View bottomOverlayView;
    View rightOverlayView;
    FLTextView footerLabel;
    FLTextView tertiaryLabel;
    FLLabelTextView kickerView;
    /**
     * Set on every onMeasure() pass and read by onLayout() and getDescription(); it is null until
     * the first measure.
     */
    LayoutMode layoutMode;

    /**
     * Only read in onMeasure(), so enableFullBleed() must be called before the view is measured to
     * take effect.
     */
    private boolean forceFullBleed;

    private boolean hasImage;
    private boolean hasCaption;
    /**
     * Saved at inflate time so the replacement image view built in onPageOffsetChange() gets the
     * same layout params and background as the inflated one.
     */
    private ViewGroup.LayoutParams imageLayoutParams;
    private Drawable imageBackground;
    /**
     * True while the current image view has not been given the item; the value flips on each load
     * and on each swap in onPageOffsetChange().
     */
    private boolean imageAttached = true;
    private boolean impressionTracked = false;
    /**
     * Set from the image's "nocrop" hint; it switches the image measure specs from EXACTLY to
     * AT_MOST so the image can come out smaller than the slot.
     */
    private boolean noCrop;

    View actionView;
    boolean showActions;

    FeedItem item;
    Section feedProvider;

    public PostItemTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ((Activity) getContext()).registerForContextMenu(this);
        titleView = (FLStaticTextView) findViewById(ViewIds.title);
        metaView = (FLStaticTextView) findViewById(ViewIds.meta);
        imageView = (FLImageView) findViewById(ViewIds.image);
        imageLayoutParams = imageView.getLayoutParams();
        imageBackground = imageView.getBackground();
        bottomOverlayView = findViewById(ViewIds.bottomOverlay);
        rightOverlayView = findViewById(ViewIds.rightOverlay);
        kickerView = (FLLabelTextView) findViewById(ViewIds.kicker);
        captionView = (FLLabelTextView) findViewById(ViewIds.caption);
        footerView = findViewById(ViewIds.footer);
        footerLabel = (FLTextView) findViewById(ViewIds.footerLabel);
        tertiaryLabel = (FLTextView) findViewById(ViewIds.tertiaryLabel);
    }

    public final void enableFullBleed() {
        forceFullBleed = true;
    }

    /**
     * Must run before the first measure, because onMeasure() reads item without a null check.
     */
    @Override
    public final void bind(Section section, FeedItem item) {
        this.item = item;
        feedProvider = section;

        setTag(item);

        String text = item.getTitle();
        if (text != null) {
            titleView.setText(text);
            applyUnreadIndicator();
        } else {
            // INVISIBLE rather than GONE, and onMeasure()/onLayout() skip the title when it is not
            // VISIBLE.
            titleView.setVisibility(View.INVISIBLE);
        }

        // Actions are hidden in read-only mode even when the item enables them.
        showActions = item.actionsEnabled && ! FlipboardManager.readOnlyMode;
        ItemViewHelper.bindItem(this, item, this, false, section);

        text = item.getSubtitle();
        if (text == null) {
            text = item.getSourceItem().getDisplayName();
        }
        // Builds the meta line as "label • text": for source label "Blog", subLabel "Tech" and
        // subtitle "Author" the result is "Blog / Tech • Author"; in a single-source section the
        // source label is dropped, giving "Tech • Author".
        if (text != null) {
            String meta1 = item.getSourceLabel();
            if (meta1 == null || section.isSingleSource()) {
                meta1 = null;
            }
            String meta2 = item.subLabel;
            if (meta2 != null) {
                if (meta1 == null) {
                    meta1 = meta2;
                } else {
                    meta1 = meta1 + " / " + meta2;
                }
            }

            text = (meta1 != null) ? meta1 + " \u2022 " + text : text;
            metaView.setMetaText(text, item.subtitleLinks);
        } else {
            metaView.setVisibility(View.INVISIBLE);
        }
        if (item.getImage() != null) {
            hasImage = true;
            if (item.caption != null) {
                hasCaption = true;
                captionView.setText(item.caption.toUpperCase());
                captionView.setVisibility(VISIBLE);
            }
            ImageInfo imageInfo = item.getImageInfo();
            if (imageInfo != null) {
                // Only the "nocrop" hint is checked; without it the image keeps its default scale
                // type.
                noCrop = imageInfo.hints != null && imageInfo.hints.contains("nocrop");
                if (noCrop) {
                    imageView.setScaleType(ImageScaleMode.FIT);
                }
            }
        } else {
            // A hidden image makes onMeasure() choose NO_IMAGE unless full bleed is forced.
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final FeedItem getItem() {
        return item;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Lets the ViewGroup default set this view's own measured size from the specs; the rest of
        // the method only measures children.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        int itemImageWidth = 0;
        int itemImageHeight = 0;
        ImageInfo imageInfo = item.getImageInfo();
        if (imageInfo != null) {
            itemImageWidth = imageInfo.width;
        }
        if (imageInfo != null) {
            itemImageHeight = imageInfo.height;
        }
        // Work sizes are the spec sizes less padding; all child budgets below are carved out of
        // these.
        int wSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int hSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int spacing = getResources().getDimensionPixelSize(DimenIds.itemSpacing);

        float minScreenWidth = wSize;
        float minScreenHeight = hSize;
        float density = getResources().getDisplayMetrics().density;

        // The dp values are only used for the title size thresholds below.
        if (density > 0) {
            minScreenWidth /= density;
            minScreenHeight /= density;
        }

        // The mode is chosen in this order: forced full bleed, then NO_IMAGE when the image is
        // hidden, the space is empty or the image size is unknown, then IMAGE_TOP,
        // IMAGE_RIGHT_FULL_HEIGHT or IMAGE_RIGHT. Any image mode therefore guarantees a nonzero
        // image width and height for the divisions below.
        if (forceFullBleed) {
            layoutMode = LayoutMode.FULL_BLEED;
        } else if (imageView.getVisibility() != View.VISIBLE) {
            layoutMode = LayoutMode.NO_IMAGE;
        } else if (wSize == 0 || hSize == 0) {
            layoutMode = LayoutMode.NO_IMAGE;
        } else {
            float gridWidth = (float) wSize;
            float gridHeight = (float) hSize;

            float gridAspect = gridWidth / gridHeight;

            imageInfo = item.getImageInfo();
            if (imageInfo != null) {
                itemImageWidth = imageInfo.width;
            }
            if (imageInfo != null) {
                itemImageHeight = imageInfo.height;
            }
            if (itemImageWidth == 0 || itemImageHeight == 0) {
                layoutMode = LayoutMode.NO_IMAGE;
            } else {
                float itemImageAspect = (float) itemImageWidth / (float) itemImageHeight;
                // height of the image when scaled to the full width
                float imageRatio = (gridWidth * itemImageHeight) / itemImageWidth;

                // Space left under a full-width image, in dp. Example: a 1000x1600 px cell at
                // density 2 with an 800x400 image gives a 500 px image, 1100 px left, 550 dp; that
                // is over 290, the image is landscape and 800 exceeds 500, so IMAGE_TOP is chosen.
                float diff = gridHeight - imageRatio;
                diff /= density;
                boolean goodForTopFeature = (int) diff > 290 && (itemImageWidth > itemImageHeight);

                goodForTopFeature = goodForTopFeature && (itemImageWidth > gridWidth / 2.0f);
                if (goodForTopFeature) {
                    layoutMode = LayoutMode.IMAGE_TOP;
                    if (item.hasKicker) {
                        String kicker = item.kicker;
                        if (kicker != null) {
                            kickerView.setText(kicker);
                        }
                        kickerView.setVisibility(VISIBLE);
                    }
                } else {
                    // The image fills the right side at full height when the cell is over twice as
                    // wide, relative to its height, as the image is. Example: a 1000x500 cell
                    // (aspect 2) with a 400x800 image (aspect 0.5) gives 4, so
                    // IMAGE_RIGHT_FULL_HEIGHT.
                    boolean leftBleed = gridAspect / itemImageAspect > 2;
                    if (!leftBleed || itemImageAspect <= 0) {
                        layoutMode = LayoutMode.IMAGE_RIGHT;
                    } else {
                        layoutMode = LayoutMode.IMAGE_RIGHT_FULL_HEIGHT;
                        rightOverlayView.setVisibility(VISIBLE);
                    }
                }
            }
        }
        // Title size picks small for narrow or short cells or titles over 100 characters, and
        // large only for cells wider than 500 dp and taller than 271 dp with titles under 60
        // characters; everything else is medium.
        int titleLength = item.titleText != null ? item.titleText.length() : 0;
        if (minScreenWidth < 300 || minScreenHeight < 271 || titleLength > 100) {
            titleView.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(DimenIds.titleTextSmall));
        } else if (minScreenWidth > 500 && minScreenHeight > 271 && titleLength < 60) {
            titleView.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(DimenIds.titleTextLarge));
        } else {
            titleView.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(DimenIds.titleTextMedium));
        }
        // bottom is the vertical budget still free; each measured child is subtracted and it is
        // clamped at zero so later AT_MOST specs never go negative.
        int bottom = hSize;
        if (kickerView.getVisibility() == VISIBLE) {
            kickerView.measure(MeasureSpec.makeMeasureSpec(wSize, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(bottom, MeasureSpec.AT_MOST));
            bottom -= kickerView.getMeasuredHeight();
            bottom = Math.max(0, bottom - spacing);
        }
        int measuredHeight;
        int imageWidthMeasureSpec = MeasureSpec.EXACTLY;
        if (noCrop) {
            imageWidthMeasureSpec = MeasureSpec.AT_MOST;
        }
        // In IMAGE_TOP the caption gets at most half the budget, and the image is the smaller of
        // its full-width scaled height and half the remaining budget.
        if (itemImageWidth > 0 && layoutMode == LayoutMode.IMAGE_TOP) {
            measuredHeight = (itemImageHeight * wSize) / itemImageWidth;
            if (hasCaption) {
                captionView.measure(MeasureSpec.makeMeasureSpec(wSize, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(bottom / 2, MeasureSpec.AT_MOST));
                bottom -= captionView.getMeasuredHeight();
                bottom = Math.max(0, bottom);
            }
            imageView.measure(MeasureSpec.makeMeasureSpec(wSize, imageWidthMeasureSpec),
                MeasureSpec.makeMeasureSpec(Math.min(measuredHeight, bottom / 2), MeasureSpec.AT_MOST));
            bottom -= imageView.getMeasuredHeight();
            bottom = Math.max(0, bottom - spacing);
        }
        int leftColumnWidth = wSize;
        if (layoutMode == LayoutMode.IMAGE_RIGHT_FULL_HEIGHT) {
            // The caption is measured first so the image can take the full height minus the
            // caption, then measured again at the image's width with its first-pass height kept
            // exact.
            if (hasCaption) {
                captionView.measure(MeasureSpec.makeMeasureSpec(wSize, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(bottom / 2, MeasureSpec.AT_MOST));
            }
            imageView.measure(MeasureSpec.makeMeasureSpec(wSize / 2, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(hSize - captionView.getMeasuredHeight(), MeasureSpec.EXACTLY));
            rightOverlayView.measure(MeasureSpec.makeMeasureSpec(imageView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(imageView.getMeasuredHeight(), MeasureSpec.EXACTLY));
            if (hasCaption) {
                captionView.measure(MeasureSpec.makeMeasureSpec(imageView.getMeasuredWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(captionView.getMeasuredHeight(), MeasureSpec.EXACTLY));
            }
            // This subtracts (image width + spacing), so the left column is the width minus the
            // image width and spacing.
            leftColumnWidth = wSize - (imageView.getMeasuredWidth() + spacing);
        }
        if (showActions) {
            // The action view's id depends on whether it sits over the image; its width is taken
            // from the left column so the title and footer do not run beneath it.
            if (layoutMode == LayoutMode.FULL_BLEED || layoutMode == LayoutMode.IMAGE_RIGHT_FULL_HEIGHT) {
                actionView = findViewById(ViewIds.actionsOnImage);
            } else {
                actionView = findViewById(ViewIds.actions);
            }
            if (actionView != null) {
                actionView.measure(MeasureSpec.makeMeasureSpec(wSize, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(bottom, MeasureSpec.AT_MOST));
                leftColumnWidth -= actionView.getMeasuredWidth();
            }
        }
        // Full bleed lets the caption and image share up to five sixths of the total height at the
        // full spec width, ignoring padding. The footer and title budget is the image height less
        // top padding and spacing, because they are drawn over the image. Afterwards bottom
        // becomes the space below the image.
        if (layoutMode == LayoutMode.FULL_BLEED) {
            bottom = (MeasureSpec.getSize(heightMeasureSpec) * 5) / 6;
            measuredHeight = 0;
            if (hasCaption) {
                captionView.measure(MeasureSpec.makeMeasureSpec(wSize, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(bottom, MeasureSpec.AT_MOST));
                measuredHeight = 0 + captionView.getMeasuredHeight();
            }
            imageView.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(bottom - measuredHeight, MeasureSpec.AT_MOST));
            measuredHeight += imageView.getMeasuredHeight();
            bottom = Math.max(0, measuredHeight - getPaddingTop() - spacing);
            if (footerView.getVisibility() == VISIBLE) {
                footerView.measure(MeasureSpec.makeMeasureSpec(leftColumnWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(bottom, MeasureSpec.AT_MOST));
                bottom -= footerView.getMeasuredHeight();
                bottom = Math.max(0, bottom);
            }
            if (titleView.getVisibility() == VISIBLE) {
                titleView.measure(MeasureSpec.makeMeasureSpec(leftColumnWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(bottom, MeasureSpec.AT_MOST));
                bottom -= titleView.getMeasuredHeight();
                bottom = Math.max(0, bottom);
            }
            bottomOverlayView.measure(MeasureSpec.makeMeasureSpec(imageView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(bottomOverlayView.getLayoutParams().height, MeasureSpec.EXACTLY));
            bottom = Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - imageView.getMeasuredHeight() - getPaddingBottom());
        } else {
            if (footerView != null) {
                footerView.measure(MeasureSpec.makeMeasureSpec(leftColumnWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(bottom, MeasureSpec.AT_MOST));
                bottom -= footerView.getMeasuredHeight();
                bottom = Math.max(0, bottom);
            }
            if (titleView.getVisibility() == VISIBLE) {
                titleView.measure(MeasureSpec.makeMeasureSpec(leftColumnWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(bottom, MeasureSpec.AT_MOST));
                bottom -= titleView.getMeasuredHeight();
                bottom = Math.max(0, bottom);
            }
        }
        bottom = Math.max(0, bottom - spacing);
        // IMAGE_RIGHT starts from half the width scaled by aspect. Example: wSize 800 and a
        // 600x400 image give 400x266; if only 200 px are left, the width shrinks to 300 to fit. An
        // image narrower than 120 px after shrinking is measured as 0x0.
        if (layoutMode == LayoutMode.IMAGE_RIGHT) {
            int imageWidth = wSize / 2;
            int imageHeight = (imageWidth * itemImageHeight) / itemImageWidth;
            if (imageHeight > bottom) {
                imageWidth = (bottom * itemImageWidth) / itemImageHeight;
                if (imageWidth > 120) {
                    int captionHeight = 0;
                    if (hasCaption) {
                        captionView.measure(MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(bottom, MeasureSpec.AT_MOST));
                        captionHeight = 0 + captionView.getMeasuredHeight();
                    }
                    imageView.measure(MeasureSpec.makeMeasureSpec(imageWidth, imageWidthMeasureSpec),
                        MeasureSpec.makeMeasureSpec(bottom - captionHeight, imageWidthMeasureSpec));
                } else {
                    imageView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
                }
            } else {
                // The caption is measured twice: first to reserve its height under the image, then
                // to match the image's actual measured width.
                if (hasCaption) {
                    captionView.measure(MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.AT_MOST));
                }
                imageView.measure(MeasureSpec.makeMeasureSpec(imageWidth, imageWidthMeasureSpec),
                    MeasureSpec.makeMeasureSpec(hasCaption ? imageHeight - captionView.getMeasuredHeight() : imageHeight, imageWidthMeasureSpec));
                if (hasCaption) {
                    captionView.measure(MeasureSpec.makeMeasureSpec(imageView.getMeasuredWidth(), MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.AT_MOST));
                }
            }
            // The meta text wraps around the image: it gets the width left beside the image and
            // the height of image, caption and spacing. The early return skips the generic meta
            // measure below.
            if (metaView.getVisibility() == VISIBLE) {
                measuredHeight = imageView.getMeasuredHeight() + spacing;
                if (hasCaption) {
                    measuredHeight += captionView.getMeasuredHeight();
                }
                metaView.setWrapInset(wSize - imageView.getMeasuredWidth() - spacing, measuredHeight);
                metaView.measure(MeasureSpec.makeMeasureSpec(wSize, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(bottom, MeasureSpec.AT_MOST));
                bottom -= metaView.getMeasuredHeight();
                bottom = Math.max(0, bottom);
                return;
            }
            return;
        }
        // Narrows the meta text so it stays left of the full-height image.
        if (layoutMode == LayoutMode.IMAGE_RIGHT_FULL_HEIGHT) {
            wSize -= imageView.getMeasuredWidth() + spacing;
        }
        if (metaView.getVisibility() == VISIBLE) {
            metaView.measure(MeasureSpec.makeMeasureSpec(wSize, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(bottom, MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int spacing = getResources().getDimensionPixelSize(DimenIds.itemSpacing);
        // y holds the left padding and is used as the left edge of every left-column child; x is
        // the running top edge.
        int y = getPaddingLeft();
        int x = getPaddingTop();

        if (kickerView.getVisibility() == VISIBLE) {
            // The kicker is shifted left by one spacing unit from the padding edge.
            kickerView.layout(y - spacing, x, (y + kickerView.getMeasuredWidth()) - spacing, kickerView.getMeasuredHeight() + x);
            x += kickerView.getMeasuredHeight() + spacing;
        }
        if (layoutMode == LayoutMode.IMAGE_TOP) {
            imageView.layout(y, x, y + imageView.getMeasuredWidth(), imageView.getMeasuredHeight() + x);
            x += imageView.getMeasuredHeight();
            if (hasCaption) {
                // Captions are right-aligned to the image's right edge here and in the other
                // modes.
                int iX = (y + imageView.getMeasuredWidth()) - captionView.getMeasuredWidth();
                captionView.layout(iX, x, captionView.getMeasuredWidth() + iX, captionView.getMeasuredHeight() + x);
                x += captionView.getMeasuredHeight();
            }
            x += spacing;
        }
        if (layoutMode == LayoutMode.FULL_BLEED) {
            // The full-bleed image is placed at the view's origin, ignoring padding, matching its
            // measure at the full spec width. The overlay sits on its bottom strip, and footer,
            // caption and title are then stacked upward from just above the image's bottom edge.
            imageView.layout(0, 0, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
            x = imageView.getMeasuredHeight();
            int bottomOverlayHeight = bottomOverlayView.getMeasuredHeight();
            bottomOverlayView.setVisibility(VISIBLE);
            bottomOverlayView.layout(0, x - bottomOverlayHeight, imageView.getMeasuredWidth(), x);
            int baseline = x - spacing;
            if (showActions && actionView != null) {
                int iX = (width - getPaddingRight()) - actionView.getMeasuredWidth();
                int iY = baseline - titleView.getMeasuredHeight();
                actionView.layout(iX, iY, iX + actionView.getMeasuredWidth(), iY + actionView.getMeasuredHeight());
            }
            if (footerView.getVisibility() == VISIBLE) {
                baseline -= footerView.getMeasuredHeight();
                footerView.layout(y, baseline, y + footerView.getMeasuredWidth(), baseline + footerView.getMeasuredHeight());
                // -1 is the int for opaque white, so text stays readable over the image.
                footerLabel.setTextColor(-1);
                // bindFooter() runs once per view instance; impressionTracked is never reset.
                if (!impressionTracked) {
                    ItemViewHelper.bindFooter(this, item, true, feedProvider);
                    impressionTracked = true;
                }
            }
            if (hasCaption) {
                int iX = (y + imageView.getMeasuredWidth()) - captionView.getMeasuredWidth();
                captionView.layout(iX, baseline, captionView.getMeasuredWidth() + iX, captionView.getMeasuredHeight() + baseline);
                baseline -= captionView.getMeasuredHeight();
            }
            if (titleView.getVisibility() == VISIBLE) {
                baseline -= titleView.getMeasuredHeight();
                titleView.layout(y, baseline, y + titleView.getMeasuredWidth(), baseline + titleView.getMeasuredHeight());
                titleView.setTextColor(-1);
            }
            x = imageView.getMeasuredHeight();
        } else {
            // Outside full bleed the actions go to the top right, inset by spacing when the
            // full-height image occupies that corner, and title then footer stack downward from x.
            if (showActions && actionView != null) {
                if (layoutMode == LayoutMode.IMAGE_RIGHT_FULL_HEIGHT) {
                    int iX = ((width - getPaddingRight()) - spacing);
                    int iY = x + spacing;
                    actionView.layout(iX - actionView.getMeasuredWidth(), iY, iX, iY + actionView.getMeasuredHeight());
                } else {
                    int iX = (width - getPaddingRight()) - actionView.getMeasuredWidth();
                    actionView.layout(iX, x, iX + actionView.getMeasuredWidth(), x + actionView.getMeasuredHeight());
                }
            }
            if (titleView.getVisibility() == VISIBLE) {
                titleView.layout(y, x, y + titleView.getMeasuredWidth(), x + titleView.getMeasuredHeight());
                x += titleView.getMeasuredHeight();
            }
            if (footerView != null) {
                footerView.layout(y, x, y + footerView.getMeasuredWidth(), x + footerView.getMeasuredHeight());
                x += footerView.getMeasuredHeight();
            }
            bottomOverlayView.setVisibility(INVISIBLE);
        }
        x += spacing;
        // The right-hand image starts below the title and footer, flush with the right padding,
        // with its caption directly beneath.
        if (layoutMode == LayoutMode.IMAGE_RIGHT) {
            int imageX = (width - getPaddingRight()) - imageView.getMeasuredWidth();
            imageView.layout(imageX, x, imageX + imageView.getMeasuredWidth(), x + imageView.getMeasuredHeight());
            int captionX = (imageX + imageView.getMeasuredWidth()) - captionView.getMeasuredWidth();
            captionView.layout(captionX, x + imageView.getMeasuredHeight(),
                    captionView.getMeasuredWidth() + captionX, x + imageView.getMeasuredHeight() + captionView.getMeasuredHeight());
        } else if (layoutMode == LayoutMode.IMAGE_RIGHT_FULL_HEIGHT) {
            // The full-height image ignores x and starts at the top padding; the overlay gets the
            // same bounds so it covers the image exactly.
            int imageTop = getPaddingTop();
            int imageRight = (width - getPaddingRight());
            int y2 = imageTop + imageView.getMeasuredHeight();
            imageView.layout(imageRight - imageView.getMeasuredWidth(), imageTop, imageRight, y2);
            rightOverlayView.layout(imageRight - imageView.getMeasuredWidth(), imageTop, imageRight, y2);
            captionView.layout(imageRight - captionView.getMeasuredWidth(), y2,
                    imageRight, y2 + captionView.getMeasuredHeight());
        }
        // Meta goes last, below everything stacked in the left column; in IMAGE_RIGHT its wrap
        // inset keeps the text beside the image placed just above.
        if (metaView.getVisibility() == VISIBLE) {
            metaView.layout(y, x, y + metaView.getMeasuredWidth(), x + metaView.getMeasuredHeight());
            metaView.getMeasuredHeight();
        }
    }

    @Override
    public final void onPageOffsetChange(boolean visible, int offset) {
        FlipboardManager.instance.trace("PostItemTablet:onPageOffsetChange");
        // The image loads the first time the page is in range; once out of range, the loaded view
        // is removed and replaced. The new image view is built from the old one and re-added at
        // index 0 with the saved background and layout params, so it draws behind the other
        // children. The next time the page is in range, the image is loaded again.
        if (hasImage) {
            if (AndroidUtil.isInRange(visible, offset)) {
                if (imageAttached) {
                    imageAttached = false;
                    imageView.setFeedItem(item);
                }
            } else if (!imageAttached) {
                // swap in a fresh image view once the page is out of range
                imageAttached = true;
                removeView(imageView);
                imageView = new FLImageView(getContext(), imageView);
                imageView.setBackgroundDrawable(imageBackground);
                addView(imageView, 0, imageLayoutParams);
            }
        }
        // The unread colour is only applied when the page is visible at offset zero, with the same
        // conditions as applyUnreadIndicator().
        if (visible && offset == 0 && titleView.getVisibility() == VISIBLE && item.trackUnread) {
            if (Googlereader.indicate_unread && (item.service.equals("googlereader")) && item.unread) {
                titleView.setTextColorResource(ColorIds.unreadText);
                titleView.invalidate();
            }
        }
    }

    @Override
    public final String getDescription() {
        // Reads layoutMode, so before the first measure this prints "layout=null".
        return "layout=" + layoutMode + ",item=" + item.id;
    }

    @Override
    public final void onRefresh(ItemEvent event) {
        // Rebinding is posted to run later instead of being done inside the event callback.
        FlipboardManager.instance.post(new ItemUpdateTask(this));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (item != null) {
            // Unregisters this view from the source item's listeners on detach so the item does
            // not keep notifying a view that is off screen.
            item.getSourceItem().removeListener(this);
        }
    }

    @Override
    public final void applyUnreadIndicator() {
        if (item.trackUnread) {
            // Only Google Reader items marked unread are coloured, and only while the global
            // indicate_unread setting is on.
            if (Googlereader.indicate_unread && (item.service.equals("googlereader")) && item.unread) {
                titleView.setTextColorResource(ColorIds.unreadText);
                titleView.invalidate();
            }
        }

    }

    public final void scheduleRefresh() {
        // Posts a RefreshTask with a 500 ms delay.
        FlipboardManager.instance.postDelayed(new RefreshTask(this), 500L);
    }
}
