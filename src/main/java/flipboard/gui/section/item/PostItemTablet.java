/*
 * Sizes and places the child views of one feed-item card on tablet screens, for a host container
 * that passes its init, bind, measure and layout calls to this object. init must run first: it
 * looks up the child views and appends a freshly inflated attribution view to the container. bind
 * then fills the title, the excerpt (prefixed with a source or author line), the image group and
 * the flip-button flag from the item. measure picks a layout mode through computeLayout, may turn
 * on full-bleed mode, chooses a title font size and measures children against a shrinking budget
 * of remaining height. layout then positions the children from the layout and fullBleedMode values
 * that measure stored, so it must follow measure.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;

import flipboard.cn.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLMediaViewGroup;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.section.AttributionBase;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.model.SectionPageTemplate;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.util.FlipboardUtil;

import java.util.Collections;
import java.util.List;

/**
 * Besides the layout contract, the object also serves as the click and long-click listener handed
 * to the image group, so taps on images behave like taps on the whole card.
 */
public class PostItemTablet implements PostItemView.ItemLayout, View.OnClickListener, View.OnLongClickListener {

    public final ViewGroup container;
    public final Context context;

    //指定了是不是以全出血的方式显示
    public boolean inverted;
    /**
     * Set by bind; measure and computeLayout read its image dimensions, so bind must come before
     * measure.
     */
    public FeedItem feedItem;
    /**
     * Pixel gap read once from a dimension resource, used between stacked blocks and as an inset
     * from edges.
     */
    public int spacing;
    //对字体大小的特殊处理
    public TextView titleView;
    public FLStaticTextView excerptView;
    public FLMediaViewGroup imageGroup;
    public View gradientView;
    public View gradientTopHalfView;
    public AttributionBase attributionView;
    public FLStaticTextView imageAttributionView;
    /**
     * Set to true only by measure, when the card fills at least 85% of the screen in both
     * directions and the layout is FULL_BLEED; layout then puts the text in the right half below
     * the image.
     */
    public boolean fullBleedMode = false;
    /**
     * Chosen in measure through computeLayout; every branch in layout depends on it.
     */
    public PostItemView.Layout layout;
    /**
     * Set by bind when the item has an image with an attribution string; it decides whether the
     * caption view is measured and placed.
     */
    public boolean hasImageAttribution;
    public boolean showFlipButton;
    public FLChameleonImageView flipButton;

    /**
     * Only spacing is resolved here; every child view field stays null until init runs.
     */
    public PostItemTablet(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        spacing = context.getResources().getDimensionPixelSize(R.dimen.item_space_mini);
    }

    /**
     * Hidden views are set INVISIBLE or GONE here, and measure and layout later skip them through
     * their visibility checks.
     */
    @Override
    public void bind(Section section, FeedItem feedItem) {
        this.feedItem = feedItem;
        String title = feedItem.getStrippedTitle();
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.INVISIBLE);
        }
        // The flip button is wanted only when the item's link can be shared and magazines are not
        // disabled; measure shows the button based on this flag.
        showFlipButton = feedItem.canShareLink && !FlipboardManager.instance.isMagazineDisabled();

        String excerpt = feedItem.getStrippedExcerptText();
        // With no stripped excerpt, the plain text of the primary item is used instead.
        if (excerpt == null) {
            excerpt = feedItem.getPrimaryItem().getPlainText();
        }
        if (excerpt != null) {
            String attribution = null;
            String sourceOrDomain = ItemDisplayUtil.getSourceName(feedItem);
            // The source name is only added when the section is not single-source.
            if (sourceOrDomain != null && !section.isSingleSource()) {
                attribution = sourceOrDomain;
            }

            String authorName = feedItem.authorDisplayName;
            // Author attribution is appended after the source when both exist, giving for example
            // "Source / Author • excerpt text"; with only one of them the prefix is just that
            // name.
            if (ItemDisplayUtil.isAuthorAttributionEnabled() && authorName != null) {
                if (attribution == null) {
                    attribution = authorName;
                } else {
                    attribution += " / " + authorName;
                }
            }

            if (attribution != null) {
                excerpt = attribution + " \u2022 " + excerpt;
            }
            excerptView.setTextInternal(excerpt, feedItem.language);
        } else {
            excerptView.setVisibility(View.INVISIBLE);
        }

        // Without an image the group becomes GONE, which makes computeLayout return NO_IMAGE.
        if (feedItem.hasImage()) {
            String attribution = feedItem.imageAttribution;
            if (attribution != null) {
                hasImageAttribution = true;
                imageAttributionView.setText(attribution.toUpperCase());
                imageAttributionView.setVisibility(View.VISIBLE);
            }

            // Up to four croppable images are requested; if the list is empty, the item's single
            // main image is used as a one-element list. This object is passed as both click and
            // long-click listener.
            List<Image> imageList = feedItem.getCroppableImages(4);
            if (imageList.size() > 0) {
                imageGroup.setImages(imageList, this, this);
            } else {
                imageList = Collections.singletonList(feedItem.getImage());
                imageGroup.setImages(imageList, this, this);
            }
        } else {
            imageGroup.setVisibility(View.GONE);
        }

        attributionView.bind(section, feedItem);
    }

    /**
     * Only index 0 maps to a view (the flip button); any other index is ignored.
     */
    @Override
    public void setChildClickListener(int index, View.OnClickListener listener) {
        View view = getFlipButton(index);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Must run before bind and measure, since those use the fields found here. The attribution
     * view is inflated without a parent and added to the container as its last child.
     */
    @Override
    public void init() {
        titleView = (TextView) container.findViewById(R.id.title);
        excerptView = (FLStaticTextView) container.findViewById(R.id.excerpt);
        imageGroup = (FLMediaViewGroup) container.findViewById(R.id.image);
        gradientView = container.findViewById(R.id.gradient);
        gradientTopHalfView = container.findViewById(R.id.gradient_top_half);
        imageAttributionView = (FLStaticTextView) container.findViewById(R.id.post_image_attribution);
        attributionView = (AttributionBase) View.inflate(context, R.layout.attribution_item, null);
        container.addView(attributionView);

        flipButton = (FLChameleonImageView) container.findViewById(R.id.flip_button);
    }

    /**
     * Always returns 0.
     */
    @Override
    public int getPreferredHeight() {
        return 0;
    }

    @Override
    public void setCanFullBleed2(boolean canFullBleed) {
    }

    /**
     * The flag is stored in inverted, and computeLayout returns FULL_BLEED whenever it is true.
     */
    @Override
    public void setIsFullBleed2(boolean fullBleed) {
        inverted = fullBleed;
    }

    @Override
    public void setIsGalleryPost2(boolean isGalleryPost) {

    }

    @Override
    public FeedItem getItem() {
        return feedItem;
    }

    @Override
    public void setIndex(int index) {

    }

    @Override
    public void setTemplate2(SectionPageTemplate template) {

    }

    @Override
    public SectionPageTemplate getTemplate2() {
        return null;
    }

    /**
     * y2 acts as a vertical cursor that starts at the top padding and is moved past each placed
     * child; all positions use sizes from the last measure pass.
     */
    @Override
    public void layout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int x2 = container.getPaddingLeft();
        int y2 = container.getPaddingTop();

        // IMAGE_TOP places the image at the top left, the caption right-aligned under the image's
        // right edge, and moves the cursor below both plus spacing.
        if (layout == PostItemView.Layout.IMAGE_TOP) {
            imageGroup.layout(x2, y2, x2 + imageGroup.getMeasuredWidth(), y2 + imageGroup.getMeasuredHeight());
            y2 += imageGroup.getMeasuredHeight();
            if (hasImageAttribution) {
                int left = x2 + imageGroup.getMeasuredWidth() - imageAttributionView.getMeasuredWidth();
                int top = y2;
                imageAttributionView.layout(left, top, left + imageAttributionView.getMeasuredWidth(), top + imageAttributionView.getMeasuredHeight());
                y2 += imageAttributionView.getMeasuredHeight();
            }
            y2 += spacing;
        }

        if (layout == PostItemView.Layout.FULL_BLEED) {
            int x = 0;
            int y = 0;
            // The left operand y is read as 0 before the assignment runs, so the bottom becomes
            // the image height and y holds that height afterwards.
            imageGroup.layout(x, y, x + imageGroup.getMeasuredWidth(), y + (y = imageGroup.getMeasuredHeight()));
            // Starts the text stack below the image; in the overlay case just below, this is
            // replaced by a position inside the image.
            y2 = y + spacing + titleView.getMeasuredHeight() + attributionView.getMeasuredHeight();

            int gradientBaseline;
            // Overlay case: the gradient is bottom-aligned with the image, and the text stack is
            // built upward from just above the image bottom. Example: image height 600, spacing 8
            // puts the gradient bottom at 600 and the cursor at 592.
            if (!fullBleedMode) {
                gradientBaseline = imageGroup.getMeasuredHeight();
                int gradientHeight = gradientView.getMeasuredHeight();
                gradientView.setVisibility(View.VISIBLE);
                gradientView.layout(0, gradientBaseline - gradientHeight, x + imageGroup.getMeasuredWidth(), gradientBaseline);
                gradientBaseline -= spacing;
                y2 = gradientBaseline;
            }

            // place the flip button
            if (showFlipButton && flipButton != null) {
                // Right-aligned against the right padding; vertically it starts one title height
                // above the cursor, plus spacing.
                x = w - container.getPaddingRight() - flipButton.getMeasuredWidth();
                y = y2 - titleView.getMeasuredHeight() + spacing;
                if (fullBleedMode) {
                    // Example: x 1000, right padding 20, spacing 8 gives 1000 - (500 + 20 + 8) =
                    // 472, moving the button to the middle of the card.
                    x -= x / 2 + container.getPaddingRight() + spacing;
                }
                flipButton.layout(x, y, x + flipButton.getMeasuredWidth(), y + flipButton.getMeasuredHeight());
            }

            // The attribution is placed so it ends at the cursor, and the cursor then sits at its
            // top for the title.
            y2 -= attributionView.getMeasuredHeight();
            attributionView.layout(x2, y2, x2 + attributionView.getMeasuredWidth(), y2 + attributionView.getMeasuredHeight());

            // The caption is right-aligned with a spacing inset; in full-bleed mode it is kept in
            // the right half and placed just below the image instead of within the text stack.
            if (hasImageAttribution) {
                x = imageGroup.getMeasuredWidth() - imageAttributionView.getMeasuredWidth() - spacing;
                int imageAttributionBottom = y2;
                if (fullBleedMode) {
                    x = Math.max(imageGroup.getMeasuredWidth() / 2, x);
                    imageAttributionBottom = imageGroup.getMeasuredHeight() + spacing;
                }
                imageAttributionView.layout(x, imageAttributionBottom, x + imageAttributionView.getMeasuredWidth(), imageAttributionBottom + imageAttributionView.getMeasuredHeight());
                if (!fullBleedMode) {
                    y2 -= imageAttributionView.getMeasuredHeight();
                }
            }

            // The title goes above the attribution. It is white when it overlays the image above
            // the gradient and black when it sits below the image in full-bleed mode.
            if (titleView.getVisibility() == View.VISIBLE) {
                y2 -= titleView.getMeasuredHeight();
                titleView.layout(x2, y2, x2 + titleView.getMeasuredWidth(), y2 + titleView.getMeasuredHeight());

                // adjust color if in full-bleed mode
                if (fullBleedMode) {
                    titleView.setTextColor(container.getResources().getColor(R.color.black));
                } else {
                    titleView.setTextColor(container.getResources().getColor(R.color.white));
                }
            }
            // content below continues from the bottom of the image
            y2 = imageGroup.getMeasuredHeight();
        } else {
            // Non-overlay layouts: the flip button goes at the top right of the content area; in
            // IMAGE_RIGHT_FULL_HEIGHT it is inset by spacing from the right and top, in the
            // image's corner.
            if (showFlipButton && flipButton != null) {
                int x = 0;
                int y = 0;
                if (layout == PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT) {
                    // place the flip button in the top right of the image
                    x = w - container.getPaddingRight() - spacing;
                    y = y2 + spacing;
                    x -= flipButton.getMeasuredWidth();
                } else {
                    x = w - container.getPaddingRight() - flipButton.getMeasuredWidth();
                    y = y2;
                }
                flipButton.layout(x, y, x + flipButton.getMeasuredWidth(), y + flipButton.getMeasuredHeight());
            }
            // Title and attribution are stacked downward from the cursor, and the bottom gradient
            // is hidden because no text overlays an image here.
            if (titleView.getVisibility() == View.VISIBLE) {
                titleView.layout(x2, y2, x2 + titleView.getMeasuredWidth(), y2 + titleView.getMeasuredHeight());
                y2 += titleView.getMeasuredHeight();
            }
            attributionView.layout(x2, y2, x2 + attributionView.getMeasuredWidth(), y2 + attributionView.getMeasuredHeight());
            y2 += attributionView.getMeasuredHeight();
            gradientView.setVisibility(View.INVISIBLE);
        }

        // place the image view inside its container
        y2 += spacing;
        // IMAGE_RIGHT puts the image against the right padding below the text, with the caption
        // under the image's right edge.
        if (layout == PostItemView.Layout.IMAGE_RIGHT) {
            int imageLeft = w - container.getPaddingRight() - imageGroup.getMeasuredWidth();
            int bottom = y2 + imageGroup.getMeasuredHeight();
            imageGroup.layout(imageLeft, y2, imageLeft + imageGroup.getMeasuredWidth(), bottom);
            int captionLeft = imageLeft + imageGroup.getMeasuredWidth() - imageAttributionView.getMeasuredWidth();
            imageAttributionView.layout(captionLeft, y2 + imageGroup.getMeasuredHeight(), captionLeft + imageAttributionView.getMeasuredWidth(), y2 + imageGroup.getMeasuredHeight() + imageAttributionView.getMeasuredHeight());
        } else if (layout == PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT) {
            // IMAGE_RIGHT_FULL_HEIGHT starts the image at the top padding, covers it with the
            // top-half gradient at the same bounds and places the caption under it.
            int top = container.getPaddingTop();
            int right = w - container.getPaddingRight();      // pin to right edge accounting for padding
            int bottom = top + imageGroup.getMeasuredHeight();

            imageGroup.layout(right - imageGroup.getMeasuredWidth(), top, right, bottom);
            gradientTopHalfView.layout(right - imageGroup.getMeasuredWidth(), top, right, bottom);

            imageAttributionView.layout(right - imageAttributionView.getMeasuredWidth(), bottom, r, bottom + imageAttributionView.getMeasuredHeight());
        }

        // The excerpt starts at the cursor. In full-bleed mode it moves to the right half and, if
        // there is a caption, below it.
        if (excerptView.getVisibility() == View.VISIBLE) {
            if (fullBleedMode && layout == PostItemView.Layout.FULL_BLEED) {
                int offset = w / 2;
                x2 += offset;
                if (hasImageAttribution) {
                    y2 += imageAttributionView.getMeasuredHeight() + spacing;
                }
            }
            excerptView.layout(x2, y2, x2 + excerptView.getMeasuredWidth(), y2 + excerptView.getMeasuredHeight());
        }
    }

    /**
     * Works with hPadding as the height still free for the text views: each measured child
     * subtracts its height, clamped at 0, so later children get what remains.
     */
    @Override
    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0, height = 0;
        // Original pixel dimensions of the main image; they stay 0 without an image and are only
        // used in branches that need them.
        Image image = feedItem.getImage();
        if (image != null) {
            width = image.original_width;
            height = image.original_height;
        }

        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = View.MeasureSpec.getSize(heightMeasureSpec);

        // w and h become the content size inside the padding; the raw spec sizes are still used
        // where the image spans the whole card.
        w -= container.getPaddingLeft() + container.getPaddingRight();
        h -= container.getPaddingTop() + container.getPaddingBottom();

        float density = context.getResources().getDisplayMetrics().density;
        // Guards the pixel-to-dp conversion against a zero density.
        float dpWidth = density > 0 ? w / density : w;
        float dpHeight = density > 0 ? h / density : h;

        layout = computeLayout(w, h);

        // switch to full-bleed mode when the card covers most of the screen
        if (View.MeasureSpec.getSize(widthMeasureSpec) >= AndroidUtil.getScreenWidthByRatio(0.85f) && View.MeasureSpec.getSize(heightMeasureSpec) >= AndroidUtil.getScreenHeightByRatio(0.85f) &&
                layout == PostItemView.Layout.FULL_BLEED) {
            // The check uses raw spec sizes, padding included. The attribution view is set back to
            // not inverted, which undoes the setInverted(true) call made by computeLayout for
            // FULL_BLEED.
            fullBleedMode = true;
            attributionView.setInverted(false);
        }

        int titleLength = 0;
        if (feedItem.title != null) {
            titleLength = feedItem.title.length();
        }
        // Small font when the content is under 300 dp wide, under 271 dp tall or the title is over
        // 100 characters; large only when it is over 500 dp wide, over 271 dp tall and under 60
        // characters. For example, 600 x 400 dp with 40 characters gets the large size, and with
        // 80 characters the normal size.
        if (dpWidth < 300 || dpHeight < 271 || titleLength > 100) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.section_post_title_small));
        } else if (dpWidth > 500 && dpHeight > 271 && titleLength < 60) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.section_post_title_large));
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.section_post_title_normal));
        }

        // measure the image using the proper layout
        int hPadding = h;
        // IMAGE_TOP: the caption may use half the height and the image up to 3/5 of it at full
        // width. Example: h 1000, caption 40, image 600, spacing 8 leaves 1000 - 40 - 600 - 8 =
        // 352.
        if (width > 0 && layout == PostItemView.Layout.IMAGE_TOP) {
            if (hasImageAttribution) {
                imageAttributionView.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(h / 2, View.MeasureSpec.AT_MOST));
                hPadding = Math.max(0, h - imageAttributionView.getMeasuredHeight());
            }
            imageGroup.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h * 3 / 5, View.MeasureSpec.AT_MOST));
            hPadding = Math.max(0, hPadding - imageGroup.getMeasuredHeight() - spacing);
        }

        int contentWidth = w;
        // The caption is measured first to learn its height, the image then gets at most half the
        // width and exactly the height left over, the gradient copies the image size, and the
        // caption is measured again to fit the image width.
        if (layout == PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT) {
            if (hasImageAttribution) {
                imageAttributionView.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(hPadding / 2, View.MeasureSpec.AT_MOST));
            }
            imageGroup.measure(View.MeasureSpec.makeMeasureSpec(w / 2, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(h - imageAttributionView.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
            gradientTopHalfView.measure(View.MeasureSpec.makeMeasureSpec(imageGroup.getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(imageGroup.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
            if (hasImageAttribution) {
                imageAttributionView.measure(View.MeasureSpec.makeMeasureSpec(imageGroup.getMeasuredWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(imageAttributionView.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
            }
            contentWidth -= imageGroup.getMeasuredWidth() + spacing;
        }
        if (fullBleedMode) {
            // In full-bleed mode the text column is half the content width.
            contentWidth = w / 2;
        }

        // only show the flip button if the item can be shared
        int titleWidth = contentWidth;
        // setLikedState gets true for the non-full-bleed FULL_BLEED and IMAGE_RIGHT_FULL_HEIGHT
        // layouts, where the button sits over the image, and false otherwise.
        if (showFlipButton) {
            flipButton.setVisibility(View.VISIBLE);
            boolean isLiked = false;

            if (!fullBleedMode && (layout == PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT || layout == PostItemView.Layout.FULL_BLEED)) {
                isLiked = true;
            }
            flipButton.setImageResource(R.drawable.action_flip);
            FlipboardUtil.setLikedState(flipButton, isLiked, false);

            if (flipButton != null) {
                flipButton.measure(View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(hPadding, View.MeasureSpec.AT_MOST));
                // remove flip button measurements from the title width
                titleWidth = contentWidth - (flipButton.getMeasuredWidth() + spacing);

                // in the full-bleed layout the flip button also narrows the attribution
                if (layout == PostItemView.Layout.FULL_BLEED) {
                    contentWidth -= flipButton.getMeasuredWidth();
                }
            }
        }

        // FULL_BLEED gives the image 4/5 of the full spec height; outside full-bleed mode the
        // caption height plus spacing is taken from that budget, while in full-bleed mode the
        // caption only gets a half-width limit.
        if (layout == PostItemView.Layout.FULL_BLEED) {
            int attributionSpacingOffset = 0;
            int imageHeight = View.MeasureSpec.getSize(heightMeasureSpec) * 4 / 5;
            if (hasImageAttribution) {
                if (!fullBleedMode) {
                    imageAttributionView.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(imageHeight, View.MeasureSpec.AT_MOST));
                    attributionSpacingOffset = spacing + imageAttributionView.getMeasuredHeight();
                } else {
                    int imageAttributionMaxWidth = w / 2 - spacing;
                    imageAttributionView.measure(View.MeasureSpec.makeMeasureSpec(imageAttributionMaxWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(imageHeight, View.MeasureSpec.AT_MOST));
                    attributionSpacingOffset = 0;
                }
            } else {
                attributionSpacingOffset = 0;
            }
            // Measured to the full spec width, padding ignored, which matches layout placing it at
            // x 0.
            imageGroup.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(imageHeight - attributionSpacingOffset, View.MeasureSpec.AT_MOST));

            // In full-bleed mode the budget is the height below the image. Otherwise it is the
            // image height less top padding and spacing, because title and attribution are drawn
            // over the image.
            hPadding = attributionSpacingOffset + imageGroup.getMeasuredHeight();
            if (fullBleedMode) {
                hPadding = View.MeasureSpec.getSize(heightMeasureSpec) - hPadding - spacing;
            } else {
                hPadding -= container.getPaddingTop();
                hPadding = Math.max(0, hPadding - spacing);
            }

            if (attributionView.getVisibility() == View.VISIBLE) {
                attributionView.measure(View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(hPadding, View.MeasureSpec.AT_MOST));
                hPadding = Math.max(0, hPadding - attributionView.getMeasuredHeight());
            }
            if (titleView.getVisibility() == View.VISIBLE) {
                titleView.measure(View.MeasureSpec.makeMeasureSpec(titleWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(hPadding, View.MeasureSpec.AT_MOST));
            }
            if (!fullBleedMode) {
                // The gradient covers attribution plus title plus six spacings; example 40 + 60 +
                // 6 * 8 = 148 pixels.
                int gradientHeight = attributionView.getMeasuredHeight() + titleView.getMeasuredHeight() + 6 * spacing;
                gradientView.measure(View.MeasureSpec.makeMeasureSpec(imageGroup.getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(gradientHeight, View.MeasureSpec.EXACTLY));
            }
            // Resets the budget to the full spec height below the image and caption, for the
            // excerpt.
            hPadding = View.MeasureSpec.getSize(heightMeasureSpec) - (imageGroup.getMeasuredHeight() + attributionSpacingOffset) - spacing;
        } else {
            // measure the title if not full bleed mode
            if (attributionView != null && attributionView.getVisibility() != View.GONE) {
                // Attribution and then title use up the budget in the order layout stacks them.
                attributionView.measure(View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(hPadding, View.MeasureSpec.AT_MOST));
                hPadding = Math.max(0, hPadding - attributionView.getMeasuredHeight());
            }
            if (titleView.getVisibility() == View.VISIBLE) {
                titleView.measure(View.MeasureSpec.makeMeasureSpec(titleWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(hPadding, View.MeasureSpec.AT_MOST));
                hPadding = Math.max(0, hPadding - titleView.getMeasuredHeight());
            }
        }

        // capture any remaining height for the card (minus spacing between the image and content)
        hPadding = Math.max(0, hPadding - spacing);
        // w / 2 is used as the image width. If the image's aspect-correct height at that width is
        // greater than the budget, the width is rescaled to fit the budget. Example: 800 x 1200
        // image, w 600: 300 * 1200 / 800 = 450 exceeds a budget of 400, so the width becomes 800 *
        // 400 / 1200 = 266; it stays above 120, so the image is 266 wide. At 120 or below, the
        // image is measured to 0 x 0.
        if (layout == PostItemView.Layout.IMAGE_RIGHT) {
            // scale down the image if it is too high to fit in the remaining space
            int maxImageHeight = w / 2;
            int imageAttributionOffset = 0;
            int scaledHeight = hPadding;
            if (maxImageHeight * height / width > scaledHeight) {
                scaledHeight = width * scaledHeight / height;
                if (scaledHeight > 120) {
                    if (hasImageAttribution) {
                        imageAttributionView.measure(View.MeasureSpec.makeMeasureSpec(scaledHeight, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(hPadding, View.MeasureSpec.AT_MOST));
                        imageAttributionOffset += imageAttributionView.getMeasuredHeight();
                    }
                    imageGroup.measure(View.MeasureSpec.makeMeasureSpec(scaledHeight, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(hPadding - imageAttributionOffset, View.MeasureSpec.EXACTLY));
                } else {
                    imageGroup.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
                }
            } else {
                // The image fits: it gets exactly w / 2 wide and its aspect-correct height, less
                // the caption's current height when there is a caption.
                imageGroup.measure(View.MeasureSpec.makeMeasureSpec(maxImageHeight, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(hasImageAttribution ? maxImageHeight * height / width - imageAttributionView.getHeight() : maxImageHeight * height / width, View.MeasureSpec.EXACTLY));
                if (hasImageAttribution) {
                    imageAttributionView.measure(View.MeasureSpec.makeMeasureSpec(imageGroup.getMeasuredWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(maxImageHeight * height / width, View.MeasureSpec.AT_MOST));
                }
            }
            // The excerpt starts at the image's top, so setBlock is given a top-right block
            // bounded by the remaining width and the image-plus-caption height, which matches
            // where layout puts the image.
            if (excerptView.getVisibility() == View.VISIBLE) {
                int excerptTop = imageGroup.getMeasuredHeight() + spacing;
                if (hasImageAttribution) {
                    excerptTop += imageAttributionView.getMeasuredHeight();
                }
                excerptView.setBlock(FLStaticTextView.BlockType.TOP_RIGHT, w - imageGroup.getMeasuredWidth() - spacing, excerptTop);
                excerptView.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(hPadding, View.MeasureSpec.AT_MOST));
            }
        } else {
            if (layout == PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT) {
                // The excerpt runs beside the image, so its width drops by the image width and the
                // gap.
                w -= imageGroup.getMeasuredWidth() + spacing;
            } else if (fullBleedMode) { //出血模式切分左右
                // In full-bleed mode the excerpt sits below the caption in the right half, so both
                // its height and its width shrink.
                if (hasImageAttribution) {
                    hPadding -= imageAttributionView.getMeasuredHeight();
                }
                w -= imageGroup.getMeasuredWidth() / 2 + spacing;
            }
            if (excerptView.getVisibility() == View.VISIBLE) {
                excerptView.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(hPadding, View.MeasureSpec.AT_MOST));
            }
        }
    }

    /**
     * Checks run in order: the inverted flag, a hidden image group, a zero area and missing image
     * dimensions each decide the result before any ratio is computed. The FULL_BLEED and
     * IMAGE_RIGHT_FULL_HEIGHT results also change visible state, so calling this method is not
     * free of side effects.
     */
    public PostItemView.Layout computeLayout(int w, int h) {
        if (inverted) {
            attributionView.setInverted(true);
            return PostItemView.Layout.FULL_BLEED;
        }
        if (imageGroup.getVisibility() != View.VISIBLE) {
            return PostItemView.Layout.NO_IMAGE;
        }

        // do not allow regular layouts if area is too small
        if (w == 0 || h == 0) {
            return PostItemView.Layout.NO_IMAGE;
        }

        float itemRatio = (float) w / h;
        float imageHeight = 0;
        int width = 0, height = 0;
        Image image = feedItem.getImage();

        if (image != null) {
            width = image.original_width;
            height = image.original_height;
        }

        if (width == 0 || height == 0) {
            return PostItemView.Layout.NO_IMAGE;
        }

        // get desired scaled image height
        imageHeight = (float) height / width * w;
        float imageRatio = width / (float) height;

        float density = context.getResources().getDisplayMetrics().density;

        // Example: w 800, h 1000, image 1600 x 900 gives a scaled height of 450; at density 2 that
        // leaves 275 dp, and the image is landscape and wider than 266, so the result is
        // IMAGE_TOP. With w 1000, h 400 and a square image, the item ratio 2.5 divided by 1
        // exceeds 2, so the result is IMAGE_RIGHT_FULL_HEIGHT.
        int dpRemaining = (int) ((h - imageHeight) / density);
        if (dpRemaining > 240 && width > height && width > w / 3) {
            return PostItemView.Layout.IMAGE_TOP;
        } else if (imageRatio > 0 && itemRatio / imageRatio > 2) {
            gradientTopHalfView.setVisibility(View.VISIBLE);
            return PostItemView.Layout.IMAGE_RIGHT_FULL_HEIGHT;
        }

        return PostItemView.Layout.IMAGE_RIGHT;
    }

    @Override
    public PostItemView.Layout getLayout() {
        return null;
    }

    /**
     * Index 0 is the only child index with a view; all others return null.
     */
    public View getFlipButton(int index) {
        if (index != 0) {
            return null;
        }
        return flipButton;
    }

    /**
     * Records the click with the tracker and then passes it to the container, so a tap on an image
     * acts as a tap on the card.
     */
    @Override
    public void onClick(@NonNull View v) {
        Tracker.onClick(v);
        container.performClick();
    }

    /**
     * Returns the container's own long-click result, so whether the event is consumed depends on
     * the container.
     */
    @Override
    public boolean onLongClick(@NonNull View v) {
        return container.performLongClick();
    }
}
