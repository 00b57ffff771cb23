/*
 * Runs a full-screen cover that cycles through images from the user's cover section, fading each
 * one in and then slowly zooming or panning it, with its title, author, reason and host shown
 * below. On attach and after each section update, resetCoverStories rebuilds a shuffled list of
 * eligible items and a short list of source names. Once the page settles at offset 0, nextItem
 * shows the next item, or a bundled image when the list is empty, and animateCover schedules the
 * following nextItem near the end of its motion. Leaving the page stops the cycle and bumps
 * cycleGeneration so that pending callbacks do nothing. The section is assigned only in bindViews,
 * so bindViews must run before the view is attached.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import flipboard.app.FlipboardApplication;
import flipboard.app.flipping.FLViewIntf;
import flipboard.cn.R;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextIntf;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.HttpUtil;
import flipboard.toolbox.Observer;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.util.DevicePropertiesKt;
import flipboard.util.Load;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;

public class CoverPage extends FLRelativeLayout implements FLViewIntf, Observer<Section, Section.Message, Object> {
    public static final Log logger = Log.getLog("cover");

    /**
     * Bundled fallback drawables, used only while coverItems is empty; index then cycles through
     * them.
     */
    public static final int[] coverImages = {
            R.drawable.cover_beanhollow,
            R.drawable.cover_ggbridge,
            R.drawable.cover_whitesands
    };

    /**
     * Index into coverItems, or into coverImages when there are no items. nextItem advances it
     * before use, so after a reset to 0 the first item shown is index 1 (or 0 when the list has a
     * single item).
     */
    public int index;
    public Section section;
    public int shownCount;

    public enum AnimationType {
        ZOOM, TRANSLATE_X, TRANSLATE_Y
    }

    ;
    public enum TranslationDirection {
        NORMAL, OPPOSITE
    }

    ;

    /**
     * Lets animateCover avoid two zooms in a row and alternate the pan direction from one image to
     * the next.
     */
    public AnimationType lastAnimationType;
    public TranslationDirection lastDirection;

    public final List<FeedItem> coverItems = new ArrayList<>();

    public FeedItem currentItem;

    public TimerTask timerTask;

    /**
     * MIN_VALUE means the page is not settled. nextItem only shows something when this is exactly
     * 0.
     */
    public int pageOffset = Integer.MIN_VALUE;

    /**
     * True when no cycle is running. onFlipStateChanged uses it to decide whether to restart the
     * cycle, and the delayed callback in animateCover checks it before continuing.
     */
    public boolean paused;

    /**
     * Incremented each time the page is left. A delayed callback captures the value it was
     * scheduled with and does nothing if the value has changed since then.
     */
    private int cycleGeneration;

    public CoverPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFlipStateChanged(boolean settled, int newOffset) {
        logger.info("onPageOffsetChange active=%s, offset=%d, paused=%s", settled, newOffset, paused);
        // The page counts as left while it is still flipping or when it is two or more pages away.
        // Offsets of -1, 0 and 1 keep pageOffset up to date.
        if (!settled || Math.abs(newOffset) > 1) {
            pageOffset = Integer.MIN_VALUE;
            cycleGeneration++;
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            // Animations are cleared before the views are removed, so that no fade-end callback
            // from the old cycle acts on a later cycle's images.
            for (int i = imageContainer.getChildCount(); i-- > 0; ) {
                imageContainer.getChildAt(i).clearAnimation();
            }
            if (imageContainer.getChildCount() > 0) {
                imageContainer.removeAllViews();
            }
            paused = true;

        } else {
            // Offset 1 or -1 also lands here. In that case the posted nextItem finds pageOffset
            // not equal to 0 and simply sets paused back to true.
            pageOffset = newOffset;
            if (paused) {
                // Posted rather than called directly so that it runs after the current layout
                // pass, when getWidth and getHeight are known. The check on paused means a cycle
                // that is already running is not started a second time.
                post(new Runnable() {
                    @Override
                    public void run() {
                        nextItem();
                    }
                });
            }
        }
    }

    /**
     * Builds a one-second fade-in of the new view. After a one-second start offset it adds either
     * a zoom or a pan that keeps the image filling the container. It then schedules the next item
     * 200 ms before that motion ends.
     */
    public void animateCover(@NonNull final View imageView, @NonNull Bitmap bitmap, @Nullable Image image) {
        final AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation aa = new AlphaAnimation(0f, 1f);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the fade finishes, every child except the newest (the last one added) is
                // removed, so the container holds one image between transitions.
                FlipboardManager.instance.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        logger.debug("fade STOP");
                        while (imageContainer.getChildCount() > 1) {
                            View view = imageContainer.getChildAt(0);
                            view.clearAnimation();
                            view.setVisibility(View.INVISIBLE);
                            imageContainer.removeView(view);
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        aa.setDuration(1000);
        animationSet.addAnimation(aa);
        float imageWidth, imageHeight;
        if (image != null) {
            imageWidth = image.original_width;
            imageHeight = image.original_height;
        } else {
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
        }
        // A ratio of 0 means the size is unknown. That makes diff equal to the container ratio and
        // usually rules out the zoom branch.
        float imageRatio = imageWidth > 0 && imageHeight > 0 ? imageWidth / imageHeight : 0;
        float containerRatio = (float) imageContainer.getMeasuredWidth() /
                (float) imageContainer.getMeasuredHeight();

        float diff = Math.abs(imageRatio - containerRatio);

        // Factor by which the image must be enlarged to cover the container along its shorter fit.
        // Example: container 1000x1500 (ratio 0.667) and image 2000x1000 (ratio 2) take the else
        // branch, giving 2000*(1500/1000)/1000 = 3.
        float scale;
        if (containerRatio > imageRatio) {
            scale = (imageHeight * (imageContainer.getWidth() / imageWidth)) / imageContainer.getHeight();
        } else {
            scale = (imageWidth * (imageContainer.getHeight() / imageHeight)) / imageContainer.getWidth();
        }

        Animation firstAnimation = null;

        long duration;
        // Zoom when the aspect ratios are close (never twice in a row), otherwise pan along the longer axis
        if (lastAnimationType != AnimationType.ZOOM && (diff < .2 || (diff < 1 && Math.random() > .2))) {
            if (FlipboardApplication.instance.isOrientationUnlocked()) {
                duration = 5000;
            } else {
                duration = 7000;
            }

            // Extra zoom of between 0.25 and 0.75 on top of scale. The coin flip below decides
            // whether the zoom goes in or out.
            float modifier = (float) (Math.random() / 2 + 0.25);
            float pivotX = 0.5f;
            float pivotY = 0.5f;
            // The focus point, if the image has one, becomes the zoom pivot as a fraction of the
            // view; otherwise the pivot is the centre.
            PointF focus = image != null ? image.getFocus() : null;
            if (focus != null) {
                pivotX = focus.x;
                pivotY = focus.y;
            }

            if (Math.random() > 0.5) {
                firstAnimation = new ScaleAnimation(scale, scale + modifier, scale, scale + modifier,
                        Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
            } else {
                firstAnimation = new ScaleAnimation(scale + modifier, scale, scale + modifier, scale,
                        Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
            }
            lastAnimationType = AnimationType.ZOOM;
        } else {
            if (FlipboardApplication.instance.isOrientationUnlocked()) {
                duration = 5500;
            } else {
                duration = 9000;
            }
            // The image is relatively wider than the container, so it pans horizontally. With
            // scale 3 the view moves between 0 and 2 of its own widths, and the direction flips on
            // each pan.
            if (imageRatio > containerRatio) {
                if (lastDirection == TranslationDirection.OPPOSITE) {
                    firstAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, scale - 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                    lastDirection = TranslationDirection.NORMAL;
                } else {
                    firstAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, scale - 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                    lastDirection = TranslationDirection.OPPOSITE;
                }
                // Holds the view at a constant scale for the whole pan, with the pivot on the
                // right edge. The fill flags keep that scale applied before the start offset and
                // after the end.
                Animation scaleAnimation = new ScaleAnimation(scale, scale, scale, scale, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f);
                lastAnimationType = AnimationType.TRANSLATE_X;
                firstAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                scaleAnimation.setFillBefore(true);
                scaleAnimation.setFillAfter(true);
                animationSet.addAnimation(scaleAnimation);
            } else {
                // Vertical counterpart for images that are relatively taller, with the scale pivot
                // on the bottom edge.
                if (lastDirection == TranslationDirection.OPPOSITE) {
                    firstAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, scale - 1.0f);
                    lastDirection = TranslationDirection.NORMAL;
                } else {
                    firstAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, scale - 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                    lastDirection = TranslationDirection.OPPOSITE;
                }
                Animation scaleAnimation = new ScaleAnimation(scale, scale, scale, scale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
                lastAnimationType = AnimationType.TRANSLATE_Y;
                firstAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                scaleAnimation.setFillBefore(true);
                scaleAnimation.setFillAfter(true);
                animationSet.addAnimation(scaleAnimation);
            }
        }

        // The start offset matches the fade length, so the motion begins once the image is fully
        // visible.
        firstAnimation.setDuration(duration);
        firstAnimation.setStartOffset(1000);
        firstAnimation.setFillBefore(true);
        firstAnimation.setFillAfter(true);
        animationSet.addAnimation(firstAnimation);

        animationSet.setFillAfter(true);
        animationSet.setFillBefore(true);

        imageView.startAnimation(animationSet);
        imageView.setVisibility(View.VISIBLE);

        // Example delay: a zoom while orientation is locked gives 7000 + 1000 - 200 = 7800 ms
        // before nextItem runs, provided the page was not left in the meantime.
        final int generation = cycleGeneration;
        FlipboardManager.instance.postToHandlerDelayed(new Runnable() {
            @Override
            public void run() {
                if (!paused && generation == cycleGeneration) {
                    nextItem();
                }
            }
        }, duration + 1000 - 200);
    }

    public ViewGroup imageContainer;
    public View itemDetails;
    public FLStaticTextView title;
    public ImageView authorAvatar;
    public FLTextIntf sourceNames;
    public FLTextIntf authorName;
    public FLTextIntf itemReason;
    public FLTextIntf itemHost;

    final static int MIN_WIDTH = 350;
    final static int MIN_HEIGHT = 350;

    /**
     * Rejects items hidden from the cover, NSFW items, items the model forbids, and items whose
     * original size is below 350 in either dimension. When there is no image, it also rejects
     * items hinted as graphics; when there is one, it rejects images that cannot be shown full
     * bleed.
     */
    public boolean isCoverEligible(FeedItem item) {
        if (item.hideOnCover) {
            return false;
        }
        if (item.nsfw > 0) {
            return false;
        }
        if (!item.canShowOnCover()) {
            return false;
        }
        Image image = item.getImage();
        if (item.getOriginalWidth() < MIN_WIDTH || item.getOriginalHeight() < MIN_HEIGHT) {
            return false;
        }
        if (image == null && item.original_hints != null && item.original_hints.contains("graphics")) {
            return false;
        }
        if (image != null && !image.canShowFullBleed()) {
            return false;
        }
        return true;
    }

    /**
     * Must run once the layout is inflated and before attach. It leaves the cover paused, so the
     * cycle starts only through onFlipStateChanged.
     */
    public void bindViews() {
        paused = true;
        section = FlipboardManager.instance.getUser().getCoverSection();

        imageContainer = (ViewGroup) findViewById(R.id.image_container);
        itemDetails = findViewById(R.id.item_details);
        title = (FLStaticTextView) findViewById(R.id.title);
        authorAvatar = (ImageView) findViewById(R.id.author_avatar);
        authorName = (FLTextIntf) findViewById(R.id.author_name);
        itemReason = (FLTextIntf) findViewById(R.id.item_reason);
        itemHost = (FLTextIntf) findViewById(R.id.item_host);
        sourceNames = (FLTextIntf) findViewById(R.id.source_names);

        // The colour logo is swapped in only for the China build, and only if the layout contains
        // a logo view.
        ImageView logo = (ImageView) findViewById(R.id.logo);
        if (FlipboardManager.isChinaBuild && logo != null) {
            logo.setImageResource(R.drawable.f_logo_color);
        }
    }

    /**
     * Shows the next cover image and its details. Scheduling the item after it is left to
     * animateCover.
     */
    public void nextItem() {
        logger.info("nextItem count=%d, offset=%d, paused=%s", shownCount, pageOffset, paused);

        // Requires the page to be settled at offset 0 and laid out; otherwise the cover pauses
        // until the next settle.
        if (pageOffset == 0 && getWidth() > 0 && getHeight() > 0) {
            paused = false;
            shownCount++;
            if (coverItems.size() == 0) {
                // With no eligible items, the fallback images rotate, the details are hidden, and
                // the bitmap's own size drives the animation.
                index = (index + 1) % coverImages.length;
                currentItem = null;
                final ImageView imageView = new ImageView(getContext());
                AndroidUtil.setVisibility(imageView, View.INVISIBLE);
                final BitmapDrawable bitmapDrawable = ((BitmapDrawable) getResources().getDrawable(coverImages[index]));
                imageView.setImageDrawable(bitmapDrawable);
                imageContainer.addView(imageView);
                title.setText("");
                AndroidUtil.setVisibility(itemDetails, View.INVISIBLE);
                animateCover(imageView, bitmapDrawable.getBitmap(), null);
            } else {
                index = (index + 1) % coverItems.size();
                currentItem = coverItems.get(index);
                logger.info("index=%d, count=%d, current=%s", index, shownCount, currentItem);
                final ImageView imageView = new ImageView(getContext());
                AndroidUtil.setVisibility(imageView, View.INVISIBLE);
                // The new view is added hidden on top of the current image; animateCover makes it
                // visible and starts the fade.
                imageContainer.addView(imageView);
                final Image image = currentItem.getImage();
                // Landscape images are fetched at up to 5/4 of the view size. Example: a 1000x1500
                // view and a 2000x1000 image give maxWidth 1250 and maxHeight 1875, so scale =
                // min(0.625, 1.875) = 0.625 and the request is 625x937. Other images are requested
                // at the view size.
                int maxWidth = getWidth() * 5 / 4;
                int maxHeight = getHeight() * 5 / 4;
                float scale = 1;
                if (image.original_width > 0 && image.original_height > 0 && image.original_width > image.original_height) {
                    scale = Math.min((float) maxWidth / (float) image.original_width, (float) maxHeight / (float) image.original_height);
                }
                Load.with(getContext()).loadImage(image).resize((int) ((float) getWidth() * scale), (int) ((float) getHeight() * scale)).fetchBitmap(new ObserverAdapter<Bitmap>() {
                    @Override
                    public void onNext(Bitmap elem) {
                        // animateCover runs only once the bitmap has arrived. In debug mode it is
                        // never called, so no next item is scheduled and the cycle stays on the
                        // current view.
                        if (!FlipboardApplication.debugMode) {
                            imageView.setImageBitmap(elem);
                            animateCover(imageView, elem, image);
                        }
                    }
                });
                String s = currentItem.getStrippedTitle();
                if (s != null) {
                    title.setText(s);
                } else {
                    title.setText("");
                }
                // Author fields come from the primary item. Without a usable avatar URL, the
                // avatar is cleared so that the previous author's image does not remain.
                FeedItem primaryItem = currentItem.getPrimaryItem();
                if (primaryItem.authorImage != null && primaryItem.authorImage.hasValidUrl()) {
                    Load.with(getContext()).circleCrop().loadImage(primaryItem.authorImage).into(authorAvatar);
                } else {
                    authorAvatar.setImageDrawable(null);
                }
                authorName.setText(primaryItem.authorDisplayName);
                itemReason.setText(currentItem.reason != null ? currentItem.reason.text : "");

                String host = currentItem.sourceURL != null ? HttpUtil.getHost(currentItem.sourceURL) : null;
                // The host is shown as "/ host", or left empty when there is no source URL or
                // host.
                itemHost.setText(host != null ? ("/ " + host) : "");

                AndroidUtil.setVisibility(itemDetails, View.VISIBLE);
            }
            // The tag is null while fallback images are shown.
            setTag(currentItem);
        } else {
            paused = true;
        }
    }

    @Override
    public void onChanged(Section s, Section.Message message, Object arg) {
        // Only the end of an update triggers a rebuild. The rebuild is posted to the main thread
        // because it updates views.
        if (message == Section.Message.END_UPDATE) {
            FlipboardManager.instance.postToMain(new Runnable() {
                @Override
                public void run() {
                    resetCoverStories();
                }
            });
        }
    }

    /**
     * Clears and refills coverItems from the section's items, resets index, and shuffles the list.
     * Up to four shuffled source names are written, one per line, and the "and more" string is
     * added when there are more; for example, six sources give four names plus that line.
     */
    public void resetCoverStories() {
        coverItems.clear();
        final Set<String> sources = new HashSet<>();
        // Items are loaded before iterating so that getItems reflects the section's content.
        section.ensureItemsLoaded();
        for (FeedItem item : section.getItems()) {
            collectCoverItems(item, sources);
        }
        index = 0;
        Collections.shuffle(coverItems);

        List<String> sourceList = new ArrayList<>(sources);
        Collections.shuffle(sourceList);
        if (sourceNames != null) {
            final StringBuilder sb = new StringBuilder();
            int max = Math.min(4, sourceList.size());
            for (int i = 0; i < max; i++) {
                if (i > 0) {
                    sb.append('\n');
                }
                sb.append(sourceList.get(i));
            }
            if (sourceList.size() > 4) {
                sb.append('\n');
                sb.append(getResources().getString(R.string.cover_stories_provenance_and_more));
            }
            sourceNames.setText(sb);
        }
        logger.verbose("resetCoverStories %,d items", coverItems.size());
    }

    /**
     * Recurses into groups and albums, adds eligible leaf items to coverItems, and prefetches
     * their image and author avatar. Every leaf item contributes a source name, eligible or not:
     * the first section link's referring text, or the author name when there are no section links.
     * Names are upper-cased, and the set removes duplicates.
     */
    public void collectCoverItems(FeedItem item, Set<String> itemSources) {
        if (item.isGroup() || item.isAlbum()) {
            for (FeedItem i : item.items) {
                collectCoverItems(i, itemSources);
            }
        } else {
            if (isCoverEligible(item)) {
                coverItems.add(item);
                String itemImageUrl = item.getBestUrl(DevicePropertiesKt.getScreenWidth(), DevicePropertiesKt.getScreenHeight());
                if (itemImageUrl != null) {
                    Load.with(getContext()).loadUrl(itemImageUrl).prefetch();
                }
                String authorImageUrl = item.authorImage != null ? item.authorImage.getImage() : null;
                if (authorImageUrl != null) {
                    Load.with(getContext()).loadUrl(authorImageUrl).prefetch();
                }
            }
            FeedItem primaryItem = item.getPrimaryItem();
            if (primaryItem.sectionLinks != null) {
                if (!primaryItem.sectionLinks.isEmpty() && !TextUtils.isEmpty(primaryItem.sectionLinks.get(0).referringText)) {
                    itemSources.add(primaryItem.sectionLinks.get(0).referringText.toUpperCase());
                }
            } else if (primaryItem.authorDisplayName != null) {
                itemSources.add(primaryItem.authorDisplayName.toUpperCase());
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with removeObserver on detach. The stories are rebuilt right away
        // so the cover has items before the first update message arrives.
        section.addObserver(this);
        resetCoverStories();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        section.removeObserver(this);
    }

    public FeedItem getCurrent() {
        return currentItem;
    }

    public Section getSection() {
        return section;
    }
}
