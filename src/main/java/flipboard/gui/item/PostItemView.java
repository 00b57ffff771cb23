/*
 * Picks one of several post layouts for a feed item and fills that layout's views from the item.
 * computeLayoutType makes the choice once and caches it, and the compact, title-only and landscape
 * queries all derive from that choice. updateViews binds text, images and metadata, then hands the
 * filled views to the layout's title, root, excerpt and enumerated containers. How those
 * containers measure depends on the visibilities and scale modes set before each hand-off.
 */
package flipboard.gui.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.DimenIds;
import flipboard.app.DrawableIds;
import flipboard.app.FlipboardApplication;
import flipboard.app.LayoutIds;
import flipboard.app.ViewIds;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.ImageScaleMode;
import flipboard.model.FeedItem;
import flipboard.model.ImageInfo;
import flipboard.util.AndroidUtil;
import flipboard.util.DateFormatter;

public class PostItemView extends ItemView {
    /**
     * Set when updateViews receives a depth above 1, and not cleared there. It selects the branch
     * of updateViews that hides the excerpt.
     */
    boolean multiLine;
    /**
     * Character count that both title and excerpt must exceed for the short-text compact rule.
     */
    private final int shortTextLimit = 50;
    /**
     * 0 means the layout is not yet computed; any layout id stored here is returned unchanged
     * afterward.
     */
    int cachedLayoutType;

    public PostItemView(Context context, FeedItem item) {
        super(context, item);
    }

    @Override
    public final boolean useCompactLayout() {
        if (section != null && section.getInfo().isSpecial) {
            return true;
        }

        boolean hasImage = hasImage();

        // Tablets, items with an image, and items missing a title or excerpt are compact exactly
        // when they have an image.
        if (FlipboardApplication.instance.isTablet() || hasImage || (item.title == null) || (item.excerpt == null)) {
            return hasImage;
        }

        // Text-only phone items are compact only when both texts exceed 50 characters. A
        // 60-character title with an 80-character excerpt qualifies; a 40-character title does
        // not.
        return item.title.length() > shortTextLimit && item.excerpt.length() > shortTextLimit;
    }

    @Override
    public final boolean isTitleOnlyLayout() {
        return computeLayoutType() == LayoutIds.postItemSquareImage;
    }

    @Override
    public final boolean isCompactLayout() {
        // Compact here means the square-image layout, regardless of what useCompactLayout returns.
        return isTitleOnlyLayout();
    }

    @Override
    public final boolean isLandscapeLayout() {
        return this.computeLayoutType() == LayoutIds.postItemLandscape;
    }

    private boolean hasImage() {
        return item.getPrimaryImage() != null;
    }

    @Override
    protected final int getLayoutType(int width) {
        // Width is ignored; the choice depends only on the item and the section.
        return computeLayoutType();
    }

    private int computeLayoutType() {
        // Caching relies on layout ids being nonzero. It also keeps the random tablet choice below
        // stable for this view.
        if (cachedLayoutType != 0) {
            return cachedLayoutType;
        }

        if (section != null && section.getInfo().isSpecial) {
            cachedLayoutType = LayoutIds.postItemSpecial;
        } else if (hasImage() && item.getCoverImage() != null) {
            ImageInfo imageInfo = item.getPrimaryImage();
            // An image wider than tall counts as landscape; equal sides fall through to the square
            // check.
            boolean landscape = imageInfo.width > imageInfo.height;
            if (landscape) {
                if (item.title == null) {
                    cachedLayoutType = LayoutIds.postItemLandscape;
                } else {
                    // On tablets, a titled landscape item gets the with-excerpt variant about half
                    // the time, chosen by Math.random.
                    cachedLayoutType = FlipboardApplication.instance.isTablet() &&
                            Math.random() >= 0.5 ? LayoutIds.postItemLandscapeWithExcerpt : LayoutIds.postItemLandscape;
                }
            } else if (item.matchesAspectRatio(1f, 1f)) {
                cachedLayoutType = LayoutIds.postItemSquareImage;
            } else if (item.title == null && (item.getPrimaryImage() != null && item.getPrimaryImage().url != null && item.getPrimaryImage().url.contains("nocrop"))) {
                cachedLayoutType = LayoutIds.postItemLandscape;
            } else {
                cachedLayoutType = LayoutIds.postItemExcerpt;
            }
        } else {
            cachedLayoutType = LayoutIds.postItemExcerpt;
        }
        return cachedLayoutType;
    }

    @Override
    public final void updateViews(int width, int findPrimaryViewsDepth) {
        super.updateViews(width, findPrimaryViewsDepth);

        if (findPrimaryViewsDepth > 1) {
            multiLine = true;
        }

        FLImageView imageView = (FLImageView) findViewById(ViewIds.itemImage);
        if (imageView != null) {
            imageView.setForeground(getResources().getDrawable(DrawableIds.itemImageForeground));
            if (imageView != null) {
                if (hasImage()) {
                    imageView.setImageItem(item);
                    ImageInfo imageInfo = item.getPrimaryImage();
                    // images flagged "nocrop" are shown whole instead of cropped
                    if (imageInfo != null && imageInfo.url != null && imageInfo.url.contains("nocrop")) {
                        // This must happen before the root container's assignViews below, which
                        // reads the scale mode to decide whether the image joins a measurement
                        // group.
                        imageView.setScaleType(ImageScaleMode.FIT);
                    }
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        }

        if (item.kicker != null) {
            FLTextView kickerView = (FLTextView) findViewById(ViewIds.itemKicker);
            if (kickerView != null) {
                kickerView.setText(item.kicker.toUpperCase());
                kickerView.setVisibility(View.VISIBLE);
            }
        }

        FLTextView metaView = (FLTextView) findViewById(ViewIds.itemMeta);
        StringBuilder sb = new StringBuilder();
        String sourceName = item.getSourceName();
        // The source is shown unless the section is hidden. The author is appended as "source /
        // author" unless the source already contains it or it starts with "http:".
        if (sourceName != null && (section == null || !section.isHidden())) {
            sb.append(sourceName);
            if (item.author != null) {
                String trimmedAuthor = item.author;
                if (!sourceName.contains(trimmedAuthor) && !trimmedAuthor.startsWith("http:")) {
                    sb.append(" / ").append(trimmedAuthor);
                }
            }
        } else if (item.author != null) {
            sb.append(item.author);
        }
        if (sb.length() > 0) {
            metaView.setText(sb);
        } else {
            // With neither source nor author, the meta line is hidden so it takes no space.
            metaView.setVisibility(View.GONE);
        }

        if (item.subtitle != null) {
            FLTextView subtitleView = (FLTextView) findViewById(ViewIds.itemSubtitle);
            if (subtitleView != null) {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(item.subtitle);
            }
        }

        // When the secondary view is visible, the dark image and the date are left untouched.
        boolean hasSecondaryStuff = secondaryView != null && secondaryView.getVisibility() == VISIBLE;
        if (!hasSecondaryStuff) {
            if (item.image != null) {
                FLImageView imageDarkView = (FLImageView) findViewById(ViewIds.itemImageDark);
                if (imageDarkView != null) {
                    imageDarkView.setImageUrl(item.image.getUrl());
                    imageDarkView.setVisibility(View.VISIBLE);
                }
            }

            if (!item.hideDate && item.timestamp > 0) {
                FLTextView dateView = (FLTextView) findViewById(ViewIds.itemDate);
                if (dateView != null) {
                    // The timestamp is multiplied by 1000, treating it as seconds and passing
                    // milliseconds to the formatter.
                    dateView.setText(DateFormatter.formatRelative(getContext(), item.timestamp * 1000));
                    dateView.setVisibility(View.VISIBLE);
                }
            }
        }

        PostItemView$TitleContainer titleContainer = (PostItemView$TitleContainer) findViewById(ViewIds.titleContainer);
        if (titleContainer != null) {
            titleContainer.bindItem(item);
        }

        PostItemView$RootContainer rootContainer = (PostItemView$RootContainer) findViewById(ViewIds.rootContainer);
        if (rootContainer != null) {
            // Runs after the visibility and scale-mode changes above that affect the root
            // container's groups. The excerpt's visibility is decided further down, but it is only
            // read when measuring.
            rootContainer.assignViews(this);
        }

        PostItemView$ExcerptContainer excerptContainer = (PostItemView$ExcerptContainer) findViewById(ViewIds.excerptContainer);
        PostItemView$EnumeratedContainer enumeratedContainer = (PostItemView$EnumeratedContainer) findViewById(ViewIds.enumeratedContainer);

        if (multiLine) {
            if (hasSecondaryStuff) {
                // With secondary content and outside experimental mode, the excerpt container is
                // hidden and the secondary view gets a top margin from resources in its place.
                if (excerptContainer != null && !FlipboardApplication.instance.isExperimental()) {
                    excerptContainer.setVisibility(GONE);
                    ViewGroup.MarginLayoutParams titleUtilLp = (ViewGroup.MarginLayoutParams) secondaryView.getLayoutParams();
                    titleUtilLp.topMargin = getResources().getDimensionPixelSize(DimenIds.secondaryTopMargin);
                }
            }
        } else {
            // Single-line tablet excerpt layouts get extra content spacing when they have no
            // image, or in experimental mode.
            if (FlipboardApplication.instance.isTablet() && cachedLayoutType == LayoutIds.postItemExcerpt && (!hasImage() || FlipboardApplication.instance.isExperimental())) {
                contentView.setSpacing(0, getResources().getDimensionPixelSize(DimenIds.contentSpacing));
            }
        }

        View titleUtil = findViewById(ViewIds.itemExcerpt);
        if (titleUtil != null) {
            String summary = item.getSummary();
            // Without a summary, the text from the audio load task is used if that task exists.
            if (summary == null && audioLoadTask != null) {
                summary = audioLoadTask.getText();
            }

            // Blank or whitespace-only text hides the excerpt view.
            if (summary != null && summary.trim().length() > 0) {
                if (titleUtil instanceof FLStaticTextView) {
                    ((FLStaticTextView) titleUtil).setText(summary, item.language);
                } else {
                    ((FLTextView) titleUtil).setText(summary);
                }
            } else {
                titleUtil.setVisibility(GONE);
            }
        }

        if (excerptContainer != null) {
            // Child lookups run after all the visibility changes. The containers read visibility
            // at measure time, but their onMeasure needs the views found first.
            excerptContainer.findChildViews();
        }

        if (enumeratedContainer != null) {
            enumeratedContainer.findChildViews();
        }

        FLTextView commentsText = (FLTextView) findViewById(ViewIds.itemCount);
        if (playClickListener != null && commentsText != null) {
            commentsText.setText(String.valueOf(playClickListener.getCount()));
        }

        // The extra view is hidden at the end of every update.
        AndroidUtil.setVisibilityIfChanged(findViewById(ViewIds.itemExtra), GONE);
    }
}
