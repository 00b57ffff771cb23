/*
 * Shows a list of images as one tiled layout of FLMediaView children, one child per image.
 * setImages rebuilds the children from an ImageGroup, which supplies each image's fractional
 * position and size. onMeasure turns those fractions into exact child sizes and onLayout turns
 * them into offsets, taking photoMargin off every cell that does not touch the left or top edge.
 * Scale type and flip state are read when setImages runs, so setImageScaleType and
 * onFlipStateChanged only affect children built by a later setImages call. imageLoadedRunnable
 * runs each time a network image load completes.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import flipboard.app.flipping.FLViewIntf;
import flipboard.app.flipping.FlipUtil;
import flipboard.cn.R;
import flipboard.model.Image;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.util.Load;

import java.util.ArrayList;
import java.util.List;

/**
 * A view group for displaying a set of {@link FLMediaView} grouped as a layout.
 *
 * @see ImageGroup
 */
public class FLMediaViewGroup extends ViewGroup implements FLViewIntf {
    /**
     * Holds the current images and their fractional layouts; index i here matches index i in
     * mediaViews.
     */
    public final ImageGroup imageGroup = new ImageGroup();
    /**
     * Holds one child per image in imageGroup, in the same order. onMeasure and onLayout index it
     * by imageGroup position, so it must be rebuilt whenever imageGroup changes.
     */
    public final List<FLMediaView> mediaViews = new ArrayList<>();
    public boolean flipEnabled;
    /**
     * Stays at Integer.MIN_VALUE until onFlipStateChanged is first called.
     */
    public int flipPosition = Integer.MIN_VALUE;
    public OnClickListener clickListener;
    public OnLongClickListener longClickListener;
    public ImageView.ScaleType imageScaleType = ImageView.ScaleType.CENTER_CROP;
    /**
     * Gap in pixels between neighbouring cells, read from the dimension resource.
     */
    public final int photoMargin;
    /**
     * Light gray fill shown in a cell while its image loads.
     */
    public final Drawable placeholderDrawable;
    @Nullable
    public Runnable imageLoadedRunnable;

    public FLMediaViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        photoMargin = getResources().getDimensionPixelSize(R.dimen.section_item_album_photo_margin);
        placeholderDrawable = ResourcesCompat.getDrawable(getResources(), R.color.lightgray_background, null);

    }

    public void setImages(List<Image> imageList, OnClickListener clickListener, OnLongClickListener longClickListener) {
        // Old children and listeners are dropped first, so repeated calls never stack views.
        mediaViews.clear();
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        removeAllViews();
        imageGroup.setImages(imageList);
        final int imageCount = imageGroup.size();
        for (int i = 0; i < imageCount; i++) {
            FLMediaView mediaView = new FLMediaView(getContext());
            mediaView.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.rich_item_white_selector, null));
            mediaView.setOnClickListener(clickListener);
            mediaView.setOnLongClickListener(longClickListener);

            addView(mediaView);
            mediaViews.add(mediaView);
            Image image = imageGroup.getImage(i);
            // Images flagged noCrop are fitted whole; the others use the group-wide scale type,
            // which must be set before this call to take effect.
            if (image.noCrop()) {
                mediaView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                mediaView.setScaleType(imageScaleType);
            }
            mediaView.setImageSize(image.original_width, image.original_height);
            // Hands the group's last recorded flip state to the new child.
            FlipUtil.dispatchFlipStateChild(mediaView, flipEnabled, flipPosition);
            // Remote images load through Load with the placeholder shown meanwhile; the runnable
            // runs on each completed load, so with several images it can run several times.
            if (image.hasValidUrl()) {
                Load
                        .with(getContext())
                        .placeholder(placeholderDrawable)
                        .load(imageList.get(i))
                        .intoObservable(mediaView).subscribe(new ObserverAdapter<View>() {
                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                                if (imageLoadedRunnable != null) {
                                    imageLoadedRunnable.run();
                                }
                            }
                        });
            } else {
                // Images without a usable URL show their local drawable and never trigger
                // imageLoadedRunnable.
                mediaView.setDrawable(image.drawable);
            }
        }
    }

    @Override
    public void onFlipStateChanged(boolean flipEnabled, int flipPosition) {
        // Only records the state; children that already exist keep their old flip state until the
        // next setImages.
        this.flipEnabled = flipEnabled;
        this.flipPosition = flipPosition;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int contentWidth = r - l;
        int contentHeight = b - t;

        int photoCount = this.imageGroup.size();
        for (int i = 0; i < photoCount; i++) {
            View childView = mediaViews.get(i);

            ImageGroup.ImageLayout imageLayout = this.imageGroup.getLayout(i);

            // Fractions scale to pixels, and a cell not on the left edge moves right by
            // photoMargin; e.g. width 1000, left 0.5 and margin 4 give left 504.
            int left = (int) (contentWidth * imageLayout.left);
            left += imageLayout.left > 0.0f ? photoMargin : 0;
            int top = (int) (contentHeight * imageLayout.top);
            top += imageLayout.top > 0.0f ? photoMargin : 0;
            // Uses the sizes set in onMeasure, so layout must follow a measure pass.
            childView.layout(left, top, left + childView.getMeasuredWidth(), top + childView.getMeasuredHeight());
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        final int imageCount = this.imageGroup.size();
        // A single image sizes itself from the parent's specs, and the group takes exactly the
        // child's size.
        if (imageCount == 1) {
            FLMediaView imageView = mediaViews.get(0);

            imageView.measure(MeasureSpec.makeMeasureSpec(widthSize, widthMode), MeasureSpec.makeMeasureSpec(heightSize, heightMode));
            setMeasuredDimension(imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
        } else {
            for (int i = 0; i < imageCount; i++) {
                ImageGroup.ImageLayout imageLayout = this.imageGroup.getLayout(i);
                float widthFloat = imageLayout.width;
                float heightFloat = imageLayout.height;
                int posLeft = (int) (widthSize * imageLayout.left);
                int posTop = (int) (heightSize * imageLayout.top);
                // Cell width is its fraction of the total, capped so the cell never runs past the
                // right edge; e.g. width 1000, left 0.5 and width 0.5 give min(500, 500) = 500.
                int width = Math.min(widthSize - posLeft, (int) (widthFloat * widthSize));
                int height = Math.min(heightSize - posTop, (int) (heightFloat * heightSize));

                // The margin comes out of the cell that sits right of or below another one. In the
                // example above the cell measures 496 wide and, laid out from 504, ends at 1000.
                if (imageLayout.left > 0.0f) {
                    width -= photoMargin;
                }
                if (imageLayout.top > 0.0f) {
                    height -= photoMargin;
                }

                FLMediaView photoView = mediaViews.get(i);
                photoView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            // With zero or several images the group fills the offered size; only the sizes of the
            // specs are used here, not their modes.
            setMeasuredDimension(widthSize, heightSize);
        }
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        imageScaleType = scaleType;
    }

    public void setOnImageLoadedRunnable(@Nullable Runnable imageLoadedRunnable) {
        this.imageLoadedRunnable = imageLoadedRunnable;
    }
}
