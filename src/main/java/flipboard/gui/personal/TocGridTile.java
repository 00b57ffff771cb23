/*
 * A square table-of-contents tile that shows one Section: its title, its TOC item's image or text,
 * a spinner while the section updates, and on hover a tinted overlay with up to three item titles.
 * onFinishInflate binds the child views and builds the spinner runnables. setSection then
 * registers the tile as the section's observer and calls refresh, which repaints the tile from the
 * section. onChanged posts the runnables to the main thread, and detaching removes the observer.
 * Hover events drive onHoverChanged, which loads item titles asynchronously and fades the lazily
 * inflated overlay in or out.
 */
package flipboard.gui.personal;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.Observer;
import flipboard.toolbox.rx.OneByOne;
import flipboard.util.ColorFilterUtil;
import flipboard.util.Load;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TocGridTile extends FrameLayout implements Observer<Section, Section.Message, Object> {

    public Section section;
    public FLTextView title;
    public FLMediaView image;
    public FLStaticTextView message;
    public View gradient;
    public FLBusyView spinner;
    @Nullable
    public FLStaticTextView[] hoverTitles;
    @Nullable
    public ViewStub hoverViewsStub;
    public View hoverView;
    public Runnable inProgressRunnable;
    public Runnable endRunnable;

    /**
     * Resource id of the drawable that refresh puts in the image view before the TOC image, or
     * instead of it. It is read on every refresh of a non-placeholder section.
     */
    public int placeholderImageRes;

    public TocGridTile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onFinishInflate() {
        super.onFinishInflate();

        // Binding must come before the runnables and the spinner tint below, because they read the
        // bound fields.
        ButterKnife.bind(this);

        // Posted from onChanged so that spinner and refresh work runs on the main thread whatever
        // thread the section reports from.
        inProgressRunnable = new Runnable() {
            @Override
            public void run() {
                spinner.setVisibility(VISIBLE);
                refresh();
            }
        };

        endRunnable = new Runnable() {
            @Override
            public void run() {
                spinner.setVisibility(GONE);
            }
        };

        spinner.getIndeterminateDrawable().setColorFilter(ColorFilterUtil.getColorFilter(Color.WHITE));
    }

    /**
     * Must be called after inflation and before the tile is detached, because refresh and the
     * detach callbacks dereference section. The observer is added before the first refresh, so an
     * update that starts afterwards reaches onChanged.
     */
    public void setSection(Section section) {
        this.section = section;
        section.addObserver(this);
        refresh();
    }

    /**
     * A placeholder section gets a colored tile with a sign-in prompt. A real section shows its
     * title, then either the TOC item's image or, when the item has no image, the item's display
     * title as the message. In that case the spinner mirrors getInProgress.
     */
    public void refresh() {
        image.reset();
        if (section.isPlaceHolder()) {
            ConfigService configService = FlipboardManager.instance.getConfigService(String.valueOf(section.getSectionId()));
            if (configService.tocServiceTileColor != null) {
                // The config color has no leading hash, so one is prepended: "1A2B3C" parses as
                // #1A2B3C. A malformed value makes Color.parseColor throw
                // IllegalArgumentException.
                setBackgroundColor(Color.parseColor("#" + configService.tocServiceTileColor));
            } else {
                setBackgroundColor(getResources().getColor(R.color.no_content_tile_background));
            }

            String tocSignInText = configService.tocSignInText();
            if (tocSignInText == null) {
                tocSignInText = FlipboardApplication.instance.getResources().getString(R.string.toc_sign_in_button_description);
            }
            this.message.setText(tocSignInText);
            this.message.setVisibility(VISIBLE);
            this.title.setText(section.getTitle());
        } else {
            setBackgroundDrawable(null);
            setTag(section);
            this.title.setText(section.getTitle());
            this.message.setText(null);
            this.message.setVisibility(GONE);
            Drawable placeholderImage = ResourcesCompat.getDrawable(getResources(), placeholderImageRes, null);
            FeedItem tocItem = section.getTocItem();
            // The placeholder goes in first and is also passed to the loader. The tile shows it
            // until the TOC image arrives, and keeps it when there is no TOC item.
            image.setDrawable(placeholderImage);
            if (tocItem != null) {
                if (tocItem.hasImage()) {
                    Load.with(getContext())
                            .loadImage(tocItem.getImage())
                            .placeholder(placeholderImage)
                            .into(image);
                } else {
                    // The message's visibility also steers hover behavior: onHoverChanged shows no
                    // item titles while the message is visible.
                    message.setText(ItemDisplayUtil.getDisplayTitle(tocItem));
                    message.setVisibility(VISIBLE);
                }
            }
            if (section.getInProgress()) {
                spinner.setVisibility(VISIBLE);
            } else {
                spinner.setVisibility(GONE);
            }
        }

        // Hides any overlay left from an earlier hover, whose titles may belong to the previous
        // section.
        if (hoverView != null) {
            // Call after handling the section
            hoverView.clearAnimation();
            hoverView.setVisibility(GONE);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Paired with addObserver in setSection, so a detached tile stops receiving section
        // messages.
        section.removeObserver(this);
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        section.removeObserver(this);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces a square tile by making the height spec exactly the width, so a 300px-wide tile
        // measures 300px tall.
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int fixedHeight = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, fixedHeight);
        if (gradient != null) {
            // Measured after super.onMeasure so the title's height is known. The gradient spans
            // the full width and is twice the title height, capped at the tile size: a 40px title
            // gives 80px, and a 200px title in a 300px tile gives 300px.
            gradient.measure(
                    MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.min(title.getMeasuredHeight() * 2, size), MeasureSpec.EXACTLY)
                           );

            gradient.setBackgroundDrawable(ItemDisplayUtil.getGradientDrawable(getResources()
                    .getColor(R.color.gradient_base), 0x8, 0x30));
        }
    }

    @Override
    public void onChanged(Section _section, Section.Message message, Object args) {
        // END_UPDATE, EXCEPTION and RELOGIN all end the busy state. IN_PROGRESS starts it and
        // refreshes the tile. Other messages are ignored.
        if (message == Section.Message.END_UPDATE || message == Section.Message.EXCEPTION || message == Section.Message.RELOGIN) {
            FlipboardManager.instance.runOnMainThread(endRunnable);
        } else if (message == Section.Message.IN_PROGRESS) {
            FlipboardManager.instance.runOnMainThread(inProgressRunnable);
        }
    }

    @Override
    public void onHoverChanged(boolean hovering) {
        super.onHoverChanged(hovering);

        if (hovering) {
            // Captured so the async result can tell whether the tile was given another section
            // before the titles arrived.
            final Section initialSection = this.section;

            // Titles are fetched only while the message is hidden, that is, for a non-placeholder
            // section whose TOC item is absent or has an image. Otherwise only the tinted overlay
            // is shown.
            if (this.message.getVisibility() != VISIBLE) {
                final FLStaticTextView[] titles = this.hoverTitles;
                // Items are handled on the computation scheduler. A group item stands in for its
                // first child, and items without a display title are dropped. At most one item per
                // title slot is collected into a list, which is delivered on the main thread.
                this.section.getItemsAsync()
                        .observeOn(Schedulers.computation())
                        .lift(new OneByOne())
                        .map(new Func1<FeedItem, FeedItem>() {
                            @Override
                            public FeedItem call(FeedItem feedIteam) {
                                if (feedIteam.isGroup() && !feedIteam.items.isEmpty()) {
                                    return feedIteam.items.get(0);
                                }
                                return feedIteam;
                            }
                        })
                        .filter(new Func1<FeedItem, Boolean>() {
                            @Override
                            public Boolean call(FeedItem feedItem) {
                                return ItemDisplayUtil.getDisplayTitle(feedItem) != null;
                            }
                        })
                        .take(titles.length).toList()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<FeedItem>>() {
                            @Override
                            public void call(List<FeedItem> feedItems) {
                                // Results are dropped if the pointer left the tile, or the tile
                                // was given another section, while they loaded.
                                if (isHovered() && initialSection == section) {
                                    FeedItem tocItem = section.getTocItem();

                                    int dominantColor = getDominantColor(tocItem);

                                    // Shown before the loop because showHoverView may inflate the
                                    // stub and rebind, which sets the hoverTitles field the loop
                                    // reads.
                                    showHoverView(dominantColor);

                                    for (int i = 0; i < hoverTitles.length; i++) {
                                        // Slots beyond the fetched items are hidden: with three
                                        // slots and two items, the third title is hidden. The
                                        // message is checked again because a refresh may have
                                        // shown it meanwhile.
                                        if (message.getVisibility() == View.VISIBLE || feedItems.size() <= i) {
                                            hoverTitles[i].setVisibility(View.GONE);
                                        } else {
                                            hoverTitles[i].setVisibility(View.VISIBLE);
                                            FeedItem item = feedItems.get(i);
                                            hoverTitles[i].setText(ItemDisplayUtil.getDisplayTitle(item));
                                        }
                                    }
                                }
                            }
                        });
            } else {
                showHoverView(getDominantColor(section.getTocItem()));
                for (FLStaticTextView tv : hoverTitles) {
                    tv.setVisibility(GONE);
                }
            }
        } else if (hoverView != null) {
            // hideHoverView dereferences hoverView, hence the null check.
            hideHoverView();
        }
    }

    @Override
    public boolean onHoverEvent(@NonNull MotionEvent event) {
        // Enter and exit only update the hovered state, which leads to onHoverChanged. Both events
        // are consumed, and all other events go to the superclass.
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
            setHovered(true);
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
            setHovered(false);
            return true;
        }
        return super.onHoverEvent(event);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showHoverView(int dominantColor) {
        // The overlay is inflated on first use. A layout without the stub shows no overlay at all.
        if (hoverView == null) {
            if (hoverViewsStub == null) {
                return;
            }
            hoverView = hoverViewsStub.inflate();
            // Rebinding picks up views that exist only after the stub is inflated, such as the
            // hover titles.
            ButterKnife.bind(this);
        }

        hoverView.setVisibility(VISIBLE);
        hoverView.clearAnimation();
        hoverView.setBackgroundColor(dominantColor);
        // Alpha restarts at 0 on every show, so a show that interrupts a fade-out still fades in
        // from transparent, over 200 ms on a hardware layer.
        hoverView.setAlpha(0F);
        ViewPropertyAnimator show = hoverView.animate()
                .alpha(1.0F)
                .setDuration(200L);
        show.withLayer();
        show.start();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void hideHoverView() {
        // Fades to transparent over 200 ms but leaves the view VISIBLE. Only refresh sets it GONE.
        hoverView.clearAnimation();
        ViewPropertyAnimator hide = hoverView.animate()
                .alpha(0.0F)
                .setDuration(200L);
        hide.withLayer();
        hide.start();
    }

    /**
     * Takes the first dominant color of the item's image, sets alpha 150 of 255 (about 59% opaque)
     * and caps each channel at 0x80: rgb(200, 50, 90) becomes argb(150, 128, 50, 90). Falls back
     * to the translucent black resource when the item, its image or its colors are missing.
     */
    public int getDominantColor(FeedItem feedItem) {
        int defaultColor = getResources().getColor(R.color.translucent_black_60);
        if (feedItem != null) {
            Image image = feedItem.getImage();
            if (image != null) {
                int[] colors = image.getDominantColors();
                defaultColor = (colors == null || colors.length <= 0)
                        ? defaultColor
                        : Color.argb(150,
                                Math.min(0x80, Color.red(colors[0])),
                                Math.min(0x80, Color.green(colors[0])),
                                Math.min(0x80, Color.blue(colors[0])));
            }
        }
        return defaultColor;
    }
}
