/*
 * A FrameLayout that creates its image view, progress spinner and centred download button only
 * when first asked for them, and sizes itself from a known image width and height. When both sizes
 * are positive, onMeasure works out the missing dimension from their ratio; otherwise normal
 * FrameLayout measuring applies. Flip state changes start an animated drawable only while loaded
 * with play state 0, and stop it otherwise. An on-demand loader shows the download button, and
 * tapping it forces the load into this view. reset clears the image, hides the extras and forgets
 * the size so the view can be reused.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import com.bytedance.applog.tracker.Tracker;

import flipboard.app.flipping.FLViewIntf;
import flipboard.cn.R;
import flipboard.util.Load;

/** ImageView wrapper that takes care of sizing the bitmap correctly. */
public class FLMediaView extends FrameLayout implements FLViewIntf, View.OnClickListener {
    public boolean loaded = false;
    /**
     * Integer.MIN_VALUE until the first flip state change; only 0 counts as playing.
     */
    public int playState = Integer.MIN_VALUE;
    public int imageWidth;
    public int imageHeight;
    public FLBusyView progressView;
    public ImageView imageView;
    public boolean attached;
    public Load.CompleteLoader onDemandLoader;
    public FLChameleonImageView loadButton;

    public FLMediaView(Context context) {
        super(context);
    }

    public FLMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isActive() {
        return loaded;
    }

    public boolean isPlaying() {
        return loaded && playState == 0;
    }

    public void reset() {
        if (imageView != null) {
            imageView.setImageDrawable(null);
            Load.clear(imageView);
        }
        if (progressView != null) {
            progressView.setVisibility(View.INVISIBLE);
        }
        onDemandLoader = null;
        if (loadButton != null) {
            loadButton.setVisibility(INVISIBLE);
        }
        // Zero sizes make onMeasure fall back to FrameLayout measuring.
        imageWidth = 0;
        imageHeight = 0;
    }

    public void setImageSize(int width, int height) {
        this.imageWidth = width;
        this.imageHeight = height;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        getRegularImageView().setScaleType(scaleType);
    }

    public void setDrawable(Drawable drawable) {
        getRegularImageView().setImageDrawable(drawable);
    }

    public void setBitmap(Bitmap bitmap) {
        getRegularImageView().setImageBitmap(bitmap);
    }

    public void setImageResource(int image) {
        getRegularImageView().setImageResource(image);
    }

    public void setBitmap(int image) {
        getRegularImageView().setImageResource(image);
    }

    @Override
    public void onFlipStateChanged(boolean loaded, int playState) {
        this.loaded = loaded;
        this.playState = playState;
        // Only animatable drawables are started or stopped; other drawables are not touched.
        if (imageView != null && imageView.getDrawable() instanceof Animatable) {
            Animatable animatable = (Animatable) imageView.getDrawable();
            if (loaded && playState == 0) {
                animatable.start();
            } else {
                animatable.stop();
            }
        }
    }

    @Override
    public void setForeground(Drawable foreground) {
        super.setForeground(foreground);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width, height;
        // With exact width 300 and a 400x200 image, height becomes 300*200/400 = 150, capped by an
        // AT_MOST height; exact height 200 gives width 400 the same way.
        if (imageWidth > 0 && imageHeight > 0) {
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
                width = MeasureSpec.getSize(widthMeasureSpec);
                if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
                    height = MeasureSpec.getSize(heightMeasureSpec);
                } else {
                    height = width * imageHeight / imageWidth;
                    if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                        height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
                    }
                }
            } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
                height = MeasureSpec.getSize(heightMeasureSpec);
                width = height * imageWidth / imageHeight;
                if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
                    width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
                }
            } else {
                // With neither side exact, the image's own size is used, each side capped by any
                // AT_MOST limit.
                width = imageWidth;
                if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
                    width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
                }
                height = imageHeight;
                if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                    height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
                }
            }
            if (imageView != null) {
                // The image is forced to the computed size, while the spinner and button are
                // measured against the parent's specs so they keep their own sizes.
                imageView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            if (progressView != null) {
                measureChild(progressView, widthMeasureSpec, heightMeasureSpec);
            }
            if (loadButton != null) {
                measureChild(loadButton, widthMeasureSpec, heightMeasureSpec);
            }
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @UiThread
    public View getLoadButton() {
        // Made once and then reused; it listens through this view's onClick.
        if (loadButton == null) {
            loadButton = new FLChameleonImageView(getContext());
            loadButton.setImageResource(R.drawable.icon_download);
            loadButton.setNormalAndPressedColors(getResources().getColor(R.color.white), getResources().getColor(R.color.gray_light));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            loadButton.setLayoutParams(lp);
            loadButton.setOnClickListener(this);
            addView(loadButton);
        }
        return loadButton;
    }

    public FLBusyView getProgressView() {
        if (progressView == null) {
            // Size comes from a dimension resource, centred in the frame.
            progressView = new FLBusyView(getContext(), null, android.R.style.Widget_Holo_Light_ProgressBar_Large);
            int size = getResources().getDimensionPixelSize(R.dimen.fltoolbar_busyview_size);
            progressView.setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
            addView(progressView);
        }
        return progressView;
    }

    public ImageView getRegularImageView() {
        if (imageView == null) {
            imageView = new ImageView(getContext());
            // Images crop to fill the frame by default.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView);
        }
        return imageView;
    }

    @UiThread
    public void setDownloadProgress(float progressValue) {
        // Values in [0, 1) create the spinner if needed and pass the value on; any other value,
        // such as 1 when done, hides an existing spinner without creating one.
        if (progressValue >= 0 && progressValue < 1) {
            getProgressView().setProgressPercent(progressValue);
        } else if (progressView != null) {
            progressView.setVisibility(INVISIBLE);
        }
    }

    @UiThread
    public void setOnDemandImageUrl(Load.CompleteLoader loader) {
        // Replaces any earlier loader; the button stays visible until it is tapped or the view is
        // reset.
        onDemandLoader = loader;
        getLoadButton().setVisibility(VISIBLE);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        refreshGlideTag();
    }

    /**
     * Reads the Glide tag of the image view once the view is attached.
     */
    public final void refreshGlideTag(){
        if (attached && imageView != null) {
            imageView.getTag(R.id.glide_tag);
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // The loader is used once and then dropped, so a second tap does nothing.
        if (onDemandLoader != null) {
            onDemandLoader.forceLoad();
            onDemandLoader.into(this);
            getLoadButton().setVisibility(View.INVISIBLE);
            onDemandLoader = null;
        }
    }
}
