/*
 * A table-of-contents tile for one section: a media view shows the lead item's image or a coloured
 * background, with a legibility gradient, optional title and author lines, a message line and a
 * border layered above it. The constructor builds the children, then refreshFromContainer copies
 * the container's tocItem and refreshTile either starts an image load or falls back to
 * updateContent, which picks placeholder, empty or gradient content. Image loads subscribe this
 * view as their Observer, so onNext reports the tile ready to the container and onError falls back
 * to updateContent. onFlipStateChanged loads the image as the tile nears the visible page and
 * drops it again once the tile moves away. The static gradientCursor is shared by every tile, so
 * tiles without a fixed gradient index take turns through the four gradients.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.flipping.FLViewIntf;
import flipboard.cn.R;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.util.FlipboardUtil;
import flipboard.util.Load;

import rx.Observer;

public class TileView extends ViewGroup implements Observer<View>, FLViewIntf {

    /**
     * Round-robin index into tileGradients, read and advanced only by getNextGradientIndex; being
     * static, every TileView draws from the same rotation.
     */
    public static int gradientCursor=0;

    /* Ordering of tile gradients: blue, green, teal, purple */
    public static final int [] tileGradients =  new int[] {
            R.drawable.tile_gradient_blue,
            R.drawable.tile_gradient_green,
            R.drawable.tile_gradient_teal,
            R.drawable.tile_gradient_purple
    };

	public FLStaticTextView messageView;
	public FLMediaView mediaView;
    public FLStaticTextView titleView;
    public FLStaticTextView authorView;
    public View gradientView;
    public View borderView;

    /**
     * True while the media view holds no loaded image, either before the first load or after
     * clearMediaView; onFlipStateChanged uses it so each load or clear runs once per transition
     * instead of on every flip callback.
     */
    public boolean imageCleared = true;
	public TileContainer container;

    public int backgroundColor;
	/**
	 * A negative value means no fixed gradient yet; one is taken from the shared rotation the
	 * first time a gradient is needed.
	 */
	public int gradientIndex;
    public boolean topTextGradient;
	public FeedItem feedItem;
    /**
     * Resource ID set as the media view background while there is no item; a negative constructor
     * argument is replaced with a random gray.
     */
    public int placeholderBackground;
    /**
     * Last flip state stored by onFlipStateChanged; refreshTile reads these fields to decide
     * whether to start an image load.
     */
    public boolean onScreen;
    public int position;

    /**
     * Same as the five-argument constructor with topTextGradient set to true, so the gradient sits
     * over the top half.
     */
    public TileView(TileContainer container, int gradientIndex, int placeholderBackground, boolean async) {
        this(container, gradientIndex, placeholderBackground, true, async);
    }

    /**
     * Fields are assigned before createChildViews because it reads placeholderBackground,
     * topTextGradient and container; refreshFromContainer runs last because it writes text and
     * backgrounds into the children just created.
     */
    public TileView(TileContainer container, int gradientIndex, int placeholderBackground, boolean topTextGradient, boolean async) {
        super(container.getContext());

        this.gradientIndex = gradientIndex;

        // Example: passing -1 stores one of gray30, gray35 or gray40 instead of a negative
        // resource ID.
        this.placeholderBackground = placeholderBackground < 0 ? getRandomGray() : placeholderBackground;
        this.topTextGradient = topTextGradient;

        this.container = container;
        // A ViewGroup skips its own drawing by default, so this switches drawing back on for the
        // tile itself.
        setWillNotDraw(false);

        createChildViews(async);

        // titleView exists only when the container is selectable, hence the null check here and
        // throughout.
        if (titleView!=null) {
            titleView.setText(container.section.getTitle());
        }

        refreshFromContainer();
    }


    /**
     * Returns the current cursor and then advances it, wrapping at the array length: with the
     * cursor at 3 it returns 3, the cursor reaches 4 and is reset to 0.
     */
    private static int getNextGradientIndex() {
        int ret=gradientCursor++;
        if (gradientCursor>=tileGradients.length)
            gradientCursor=0;
        return ret;
    }

    public static final int [] grayColors = new int[] { R.color.gray30, R.color.gray35, R.color.gray40 };

    /**
     * Math.random() is in [0, 1), so multiplying by 3 and truncating gives index 0, 1 or 2.
     */
    private static int getRandomGray() {
        return grayColors[(int)(Math.random() * grayColors.length)];
    }

    /**
     * Drops any loaded image by replacing the whole media view rather than clearing it; the old
     * background drawable is carried over so the placeholder or gradient stays, and the new view
     * goes back at index 0 so it stays beneath the gradient, text and border. Must run on the UI
     * thread.
     */
    public void clearMediaView() {
        FlipboardUtil.assertUiThread("TileView:doClear");
        Drawable bgDrawable = mediaView.getBackground();
        removeView(mediaView);
        mediaView = new FLMediaView(getContext());
        mediaView.setBackgroundDrawable(bgDrawable);
        addView(mediaView, 0);
    }

    public final boolean isNearScreen(boolean onScreen, int position) {
        // Near means on screen and within two positions either way, or position 0 regardless of
        // onScreen: onScreen false at position 1 gives false, position 0 gives true, onScreen true
        // at position 3 gives false.
        return (onScreen && (position >= -2 && position <= 2)) || position == 0;
    }

    public final void hideTextGradient() {
        if (gradientView != null) {
            gradientView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFlipStateChanged(boolean onScreen, int position) {
        // Stored so that a later refreshTile applies the same near-screen test.
        this.position = position;
        this.onScreen = onScreen;
        if (isNearScreen(onScreen, position)) {
            if (imageCleared) {
                // Set to false even when the item has no image URL, so moving away later still
                // calls clearMediaView.
                imageCleared = false;
                // The load is tied to the media view's lifecycle and reports to this view's onNext
                // and onError.
                if (feedItem != null && feedItem.getImageUrl() != null)
                    Load.with(getContext()).load(feedItem.getImage())
                            .observe(mediaView)
                            .compose(BindTransformer.bindView(mediaView))
                            .subscribe(this);
            }
        } else {
            // Leaving the near-screen range releases the image by swapping in a fresh media view.
            if (!imageCleared) {
                imageCleared = true;
                clearMediaView();
            }
        }
    }

    /**
     * Children are added in drawing order: media, gradient, title, author, message, border;
     * clearMediaView relies on the media view staying at index 0. The text views are padded 12 dp
     * on the leading side and 20 dp on the trailing side, with the two values swapped for
     * right-to-left layouts.
     */
    public void createChildViews(boolean async) {
        Context context = getContext();

        mediaView = new FLMediaView(getContext());
        mediaView.setBackgroundResource(placeholderBackground);
        addView(mediaView);

        gradientView = new View(context);
        gradientView.setBackgroundResource(topTextGradient ?
                R.drawable.top_text_gradient :
                R.drawable.bottom_text_gradient);
        addView(gradientView);

        if (container.isSelectable()) {
            titleView = new FLStaticTextView(context, null);
            titleView.setTypeface(FlipboardManager.instance.mediumTypeface);
            titleView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            titleView.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.toc_tile_title_size));
            titleView.setTextColor(Color.WHITE);
            titleView.setMaxLines(2);
            int padLeftDp = 12;
            int padRightDp = 20;
            if (FlipboardUtil.isRtlLayoutForNewApi()) {
                titleView.setRtlAlignment(true);
                padLeftDp = 20;
                padRightDp = 12;
            }
            titleView.setPadding(AndroidUtil.dpToPx(context, padLeftDp), AndroidUtil.dpToPx(context, 8.0F), AndroidUtil.dpToPx(context, padRightDp), AndroidUtil.dpToPx(context, 0.0F));
            addView(titleView);
        }

        // The author line is created only when the section has an author display name at
        // construction time; later text updates skip it when it is absent.
        if (container.section.getAuthorDisplayName() != null) {
            authorView = new FLStaticTextView(context, null);
            authorView.setTypeface(FlipboardManager.instance.mediumTypeface);
            authorView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            authorView.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.toc_tile_message_size));
            authorView.setMaxLines(getResources().getInteger(R.integer.max_toc_message_lines));
            authorView.setTextColor(Color.WHITE);
            int padLeftDp = 12;
            int padRightDp = 20;
            if (FlipboardUtil.isRtlLayoutForNewApi()) {
                authorView.setRtlAlignment(true);
                padLeftDp = 20;
                padRightDp = 12;
            }
            authorView.setPadding(AndroidUtil.dpToPx(context, padLeftDp), AndroidUtil.dpToPx(context, 0.0F), AndroidUtil.dpToPx(context, padRightDp), AndroidUtil.dpToPx(context, 0.0F));
            addView(authorView);
        }

        // message
        messageView = new FLStaticTextView(context, null);
        // Unlike the title and author views, the message view is created for every tile and gets 8
        // dp of padding above and below.
        messageView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        messageView.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.toc_tile_message_size));
        messageView.setMaxLines(getResources().getInteger(R.integer.max_toc_message_lines));
        messageView.setTextColor(Color.WHITE);
        int padLeftDp = 12;
        int padRightDp = 20;
        if (FlipboardUtil.isRtlLayoutForNewApi()) {
            messageView.setRtlAlignment(true);
            padLeftDp = 20;
            padRightDp = 12;
        }
        messageView.setPadding(AndroidUtil.dpToPx(context, padLeftDp), AndroidUtil.dpToPx(context, 8.0F), AndroidUtil.dpToPx(context, padRightDp), AndroidUtil.dpToPx(context, 8.0F));
        addView(messageView);


        // Added last so the border draws over everything and fills the whole tile.
        borderView = new View(context);
        borderView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        borderView.setBackgroundResource(R.drawable.tile_border_default);
        addView(borderView);
    }

    /**
     * Call again whenever the container's tocItem changes; it re-reads the item and rebuilds the
     * tile content.
     */
    public void refreshFromContainer() {
        this.feedItem = this.container.tocItem;
        refreshTile();
    }

    /**
     * Same lazy assignment as in updateContent: a negative index is replaced by the next one from
     * the shared rotation.
     */
    public int getGradientIndex() {
        if (gradientIndex<0) {
            gradientIndex=getNextGradientIndex();
        }
        return gradientIndex;
    }

    /**
     * Sets text and backgrounds without an image, in three cases: a placeholder section shows a
     * service colour and sign-in text; a missing item shows the placeholder background and either
     * nothing or a no-items message; an item without an image gets a gradient background and its
     * display title.
     */
    public void updateContent() {
        // None of these cases shows an image, so the legibility gradient is hidden;
        // showTitleAndByline makes it visible again.
        hideTextGradient();
        if (container.section.isPlaceHolder()) {
            ConfigService configService = FlipboardManager.instance.getConfigService(String.valueOf(container.section.getSectionId()));
            if (configService.tocServiceTileColor != null) {
                // The config colour is stored without a leading '#', so "336699" becomes "#336699"
                // before parsing.
                backgroundColor = Color.parseColor("#" + configService.tocServiceTileColor);
            }
            else {
                backgroundColor = getResources().getColor(R.color.no_content_tile_background);
            }
            mediaView.setBackgroundColor(backgroundColor);
            // Falls back to the generic sign-in description when the service supplies no text.
            String signInText = configService.tocSignInText();
            if (signInText != null) {
                messageView.setText(signInText);
            }else {
                messageView.setText(getContext().getString(R.string.toc_sign_in_button_description));
            }
            if (titleView != null) {
                titleView.setText(container.section.getTitle());
            }
        } else if (feedItem == null) {
            mediaView.setBackgroundResource(placeholderBackground);
            messageView.setTextColorResource(R.color.no_content_tile_text);
            if (titleView != null) {
                titleView.setText(container.section.getTitle());
            }

            // While the section is loading or due for an update the message is left blank, so
            // no-items text is only shown for a section that really has nothing.
            if (container.section.getInProgress() || container.section.doesNeedUpdating()) {
                messageView.setText("");
            } else if (container.section.getNoItemsText() != null) {
                messageView.setText(container.section.getNoItemsText());
            } else {
                messageView.setText(R.string.toc_no_items_error_msg);
            }
        } else {
            if (gradientIndex<0)
                gradientIndex=getNextGradientIndex();

            // Picks one of the four gradient drawables; gradientIndex is expected to be 0 to 3
            // here.
            mediaView.setBackgroundResource(tileGradients[gradientIndex]);

            if (titleView != null) {
                titleView.setText(container.section.getTitle());
            }

            String message = ItemDisplayUtil.getDisplayTitle(feedItem);
            if (message != null) {
                AndroidUtil.checkString(message);
                messageView.setText(message);
                messageView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE hides the text while the view is still measured and laid out.
                messageView.setVisibility(View.INVISIBLE);
            }

            if (authorView != null) {
                authorView.setText(container.section.getAuthorDisplayName());
            }

            // Reports the tile ready to the container 100 ms later on the UI thread, the same
            // callback that onNext makes after an image load.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    container.onTileReady(TileView.this);
                }
            }, 100);
        }
    }

    /**
     * With an image URL, the load starts only near the screen: if the container already has a size
     * the load is observed so onNext reports readiness, otherwise the image is loaded straight
     * into the media view without that callback. Title and byline are shown in both cases, even
     * when no load starts. Without an image URL it falls back to updateContent.
     */
    public void refreshTile() {
        if ((feedItem == null ? null : feedItem.getImageUrl()) != null) {
            if (isNearScreen(onScreen, position)) {
                int width = container.getWidth();
                int height = container.getHeight();
                if (width > 0 && height > 0) {
                    Load.with(getContext()).load(feedItem.getImage())
                            .observe(mediaView)
                            .compose(BindTransformer.bindView(this))
                            .subscribe(this);
                } else {
                    Load.with(getContext()).load(feedItem.getImage())
                            .into(mediaView);
                }
            }
            showTitleAndByline();
        } else {
            updateContent();
        }
    }

    /**
     * Shows the image layout: the gradient becomes visible, the message is cleared, and the author
     * line is filled from the byline template with the section's author name.
     */
    public final void showTitleAndByline() {
        if (gradientView != null) {
            gradientView.setVisibility(View.VISIBLE);
        }
        messageView.setText("");
        if (titleView != null) {
            titleView.setText(container.section.getTitle());
        }
        if (authorView != null) {
            authorView.setText(Format.format(getResources().getString(R.string.toc_magazine_byline), container.section.getAuthorDisplayName()));
        }
    }

    @Override
    public void onCompleted() {
        // unused here
    }

    @Override
    public void onError(Throwable e) {
        // The stack trace is printed only when the trackRunnables flag is on; either way the tile
        // falls back to its text-only content.
        if (FlipboardManager.instance.trackRunnables) {
            e.printStackTrace();
        }
        updateContent();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        mediaView.layout(0, 0, r - l, b - t);
        if (gradientView != null) {
            if (topTextGradient) {
                gradientView.layout(0, 0, gradientView.getMeasuredWidth(), gradientView.getMeasuredHeight());
            } else {
                // The bottom gradient starts halfway down: a 400 px tall tile puts top at 200, and
                // with the 200 px measured height the gradient spans 200 to 400.
                int top = ((b - t) / 2);
                gradientView.layout(0, top, gradientView.getMeasuredWidth(), top + gradientView.getMeasuredHeight());
            }
        }
        int measuredTitleHeight = 0;
        if (titleView != null) {
            int left, right;
            if (FlipboardUtil.isRtlLayoutForNewApi()) {
                left = getWidth() - titleView.getMeasuredWidth();
                right = getWidth();
            } else {
                left = getPaddingLeft();
                right = left + titleView.getMeasuredWidth();
            }
            titleView.layout(left, 0, right, titleView.getMeasuredHeight());
            // The author line is placed directly under this height, or at the top when there is no
            // title.
            measuredTitleHeight = titleView.getMeasuredHeight() + 0;
        }
        if (authorView != null) {
            int left, right;
            if (FlipboardUtil.isRtlLayoutForNewApi()) {
                left = getWidth() - authorView.getMeasuredWidth();
                right = getWidth();
            } else {
                left = 0;
                right = authorView.getMeasuredWidth();
            }
            authorView.layout(left, measuredTitleHeight, right, measuredTitleHeight + authorView.getMeasuredHeight());
        }
        int topLeft, bottomRight;
        if (messageView != null) {
            if (FlipboardUtil.isRtlLayoutForNewApi()) {
                topLeft = getWidth() - messageView.getMeasuredWidth();
                bottomRight = getWidth();
            } else {
                topLeft = 0;
                bottomRight = messageView.getMeasuredWidth();
            }
            messageView.layout(topLeft, b - messageView.getMeasuredHeight(), bottomRight, b);
        }
        if (borderView != null) {
            borderView.layout(0, 0, r - l, b - t);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The tile takes exactly the sizes it is given, whatever the spec mode.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        mediaView.measure(widthMeasureSpec, heightMeasureSpec);
        if (gradientView != null) {
            // Half the tile height, matching where onLayout places the gradient in the top or
            // bottom half.
            int gradientViewHeight = height / 2;
            gradientView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(gradientViewHeight, MeasureSpec.EXACTLY));
        }
        if (titleView != null) {
            // Title and author may use up to the full tile size, so their measured sizes depend
            // only on their text.
            titleView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
        if (authorView != null) {
            authorView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
        // The message is measured using the height left under the title, or the full height when
        // there is no title.
        if (messageView != null) {
            int titleHeight = titleView != null ? titleView.getMeasuredHeight() : 0;
            messageView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height - titleHeight, MeasureSpec.AT_MOST));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onNext(View drawable) {
        post(new Runnable() {
            @Override
            public void run() {
                container.onTileReady(TileView.this);
            }
        });
    }
}
