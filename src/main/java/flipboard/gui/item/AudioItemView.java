/*
 * Shows a feed item that carries audio. bindItemView fills the container's cover, a mirrored
 * fading copy of the cover image, the play controls, the duration, the headline and the
 * attribution. When the manager has no audio player, the controls are hidden. Otherwise the play
 * button starts in the playing state only if the player is already playing this item's id.
 * showPlaying, showStopped and showBuffering switch the button background and the busy indicator
 * and record the new state in playState. scheduleAudioLoad posts a load task to the manager, and
 * onDetachedFromWindow unregisters playerListener from the player.
 */
package flipboard.gui.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import flipboard.app.DrawableIds;
import flipboard.app.LayoutIds;
import flipboard.app.StringIds;
import flipboard.app.ViewIds;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLImageButton;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.ImageScaleMode;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.audio.AudioItem;
import flipboard.service.audio.AudioPlayer;
import flipboard.util.AndroidUtil;
import flipboard.util.AudioObserver;
import flipboard.util.DateFormatter;
import flipboard.util.Log;
import flipboard.util.StringFormat;

/**
 * A feed item that's just an audio file.
 */
public final class AudioItemView extends ItemView implements View.OnClickListener {
    /** Log shared with the audio player. */
    public static Log PLAYBACK_CALLBACK = AudioPlayer.log;
    
    protected AudioObserver<AudioPlayer, AudioItem, Object> playerListener;
    /**
     * The manager singleton, captured at construction. It provides the player and receives posted
     * load tasks.
     */
    protected final FlipboardManager audioService;
    /**
     * May be null. bindItemView then hides the controls, and the play button, busy view and
     * playState stay untouched.
     */
    protected AudioPlayer audioPlayer;
    protected FLImageButton playButton;
    protected View audioControls;
    protected FLBusyView busyView;
    /**
     * The last state shown by the button. It starts STOPPED and is rewritten by each show method
     * even when the views are not bound.
     */
    protected PlaybackState playState;
        
    public AudioItemView(Context context, FeedItem item) {
        super(context, item);
        audioService = FlipboardManager.instance;
        audioPlayer = audioService.getAudioPlayer();
        this.playState = PlaybackState.STOPPED;
    }

    @Override
    public final boolean isAudioEnabled() {
        return true;
    }

    @Override
    public final boolean isPlayable() {
        return true;
    }
    
    @Override
    protected final int getLayoutId(int size) {
        return LayoutIds.audioItem;
    }
        
    @Override
    public final void bindItemView(int pageId, int index) {
        super.bindItemView(pageId, index);

        final AudioItemView$Container vg = (AudioItemView$Container) findViewById(ViewIds.container);
        // Must come before the container's next measure so the cover, reflection and controls are
        // laid out specially rather than stacked.
        vg.bindViews(header);
        
        final FLImageView tintView = (FLImageView) findViewById(ViewIds.coverReflection);
        final FLImageView iconView = (FLImageView) findViewById(ViewIds.cover);

        // With an image, the cover loads it from the item, and the reflection waits for the
        // listener below. Without one, any drawable the cover already holds is reflected straight
        // away.
        if (item.getImage() != null) {
            iconView.setImageUrl(item);
        } else {
            final Drawable d = iconView.getDrawable();
            if (d != null ) {
                tintView.setVisibility(View.VISIBLE);
                tintView.setImageBitmap(reflect(toBitmap(d)));
            }
        }
        iconView.setScaleType(ImageScaleMode.FIT);
        tintView.setScaleType(ImageScaleMode.FIT);
        
        iconView.setListener(new FLImageView.Listener() {
            @Override
            public final void onLoadComplete(FLImageView view, Bitmap bitmap, boolean immediate) {
                // Clears the cover's placeholder background only for a non-null bitmap that
                // arrived asynchronously; an immediate load leaves the background as it is.
                if (!immediate) {
                    if (bitmap != null) {
                        iconView.setBackgroundResource(0);
                    }
                }
            }
            
            @Override
            public final void onFullViewTransitionEnd(FLImageView view, Bitmap bitmap) {
                // The reflection becomes visible only once a real bitmap has finished its
                // transition, so a failed load shows no reflection.
                if (bitmap != null) {
                    tintView.setVisibility(View.VISIBLE);
                    tintView.setImageBitmap(reflect(bitmap));
                }
            }
        });

        // audio controls
        audioControls = (View) findViewById(ViewIds.controls);
        if (audioPlayer == null) {
            AndroidUtil.setVisibilityIfChanged(audioControls, View.GONE);
        } else {
            playButton = (FLImageButton) findViewById(ViewIds.playButton);
            PlayClickListener playClickListener = new PlayClickListener(this);
            playButton.setOnClickListener(playClickListener);
            FeedItem audioItem = item;
            if (audioPlayer != null) {
                if (audioPlayer.isPlaying()) {
                    if (audioPlayer.getCurrentItem() != null) {
                        // The button starts in the playing state only when the player is playing,
                        // has a current item, and that item's id equals this item's id; otherwise
                        // playState stays as constructed.
                        if (audioPlayer.getCurrentItem().id.equals(audioItem.id)) {
                            playState = PlaybackState.PLAYING;
                            playButton.setBackgroundResource(DrawableIds.playingButton);
                        }
                    }
                }
            }
            
            // The duration text shares the play listener, so tapping it acts like tapping the
            // button.
            findViewById(ViewIds.duration).setOnClickListener(playClickListener);
            FLTextView duration = (FLTextView) findViewById(ViewIds.duration);
            if (audioItem.duration > 0) {
                duration.setText(DateFormatter.formatDuration((long) (int) audioItem.duration));
            } else {
                duration.setVisibility(View.GONE);
            }
            
            busyView = (FLBusyView) findViewById(ViewIds.busyIndicator);
            
            // Without an audio URL there is nothing to play, so the button is hidden, while the
            // duration stays clickable if shown.
            if (audioItem.audioUrl == null) {
                AndroidUtil.setVisibilityIfChanged(playButton, View.GONE);
            }
        }
        
        // headline
        FLTextView headline = (FLTextView) findViewById(ViewIds.headline);
        if (item.title != null) {
            headline.setText(item.title);
        } else {
            headline.setVisibility(View.GONE);
        }
        
        // attribution
        FLTextView attribution = (FLTextView) findViewById(ViewIds.attribution);
        if (item.author != null) {
            // The author is inserted into a localized format string, not shown raw.
            String format = getContext().getResources().getString(StringIds.attributionFormat);
            String text = StringFormat.format(format, item.author);
            attribution.setText(text);
        } else {
            attribution.setVisibility(View.GONE);
        }
    }

    public final void scheduleAudioLoad(int pageId, FeedItem item) {
        AudioLoadTask audioLoadTask = new AudioLoadTask(this, item, pageId);
        audioService.post(audioLoadTask);
    }
    
    /**
     * Flips the bitmap vertically into a new bitmap of the same size. It then fades that bitmap
     * with a DST_IN gradient, which keeps each pixel's colour but scales its alpha by the
     * gradient's alpha. The result is alpha 0x59 of 0xff at the top, falling to 0 at the bottom.
     */
    public static Bitmap reflect(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);
        Bitmap reflect = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        
        Canvas canvas = new Canvas(reflect);
        canvas.drawBitmap(reflect, 0, 0, null);

        Paint paint = new Paint();
        int startColor = 0x59ffffff;
        int endColor = 0x00ffffff;
        LinearGradient shader = new LinearGradient(0, 0, 0, reflect.getHeight(), startColor, endColor, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, 0, reflect.getWidth(), reflect.getHeight(), paint);
        
        return reflect;
    }
    
    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn into a new ARGB_8888
     * bitmap of its intrinsic size, so that size must be positive, as createBitmap rejects zero or
     * negative dimensions.
     */
    private static Bitmap toBitmap(Drawable d) {
        if (d instanceof BitmapDrawable) {
            return ((BitmapDrawable) d).getBitmap();
        } else {
            Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            d.setBounds(0,0,canvas.getWidth(),canvas.getHeight());
            d.draw(canvas);
            return bitmap;
        }
    }

    void showPlaying() {
        // The visuals change only when both the busy view and the button are bound, but the state
        // is recorded either way.
        if (busyView != null && playButton != null) {
            AndroidUtil.setVisibilityIfChanged(busyView, View.INVISIBLE);
            playButton.setBackgroundResource(DrawableIds.playingButton);
        }
        playState = PlaybackState.PLAYING;
    }

    void showStopped() {
        // Skips resetting the background when already stopped, since the stopped look is then
        // assumed to be in place.
        if (playState != PlaybackState.STOPPED && playButton != null) {
            playButton.setBackgroundResource(DrawableIds.stoppedButton);
        }
        if (busyView != null) {
            AndroidUtil.setVisibilityIfChanged(busyView, View.INVISIBLE);
        }
        playState = PlaybackState.STOPPED;
    }

    void showBuffering() {
        // The busy indicator is shown alongside the buffering background while playback is not yet
        // under way.
        if (busyView != null && playButton != null) {
            AndroidUtil.setVisibilityIfChanged(busyView, View.VISIBLE);
            playButton.setBackgroundResource(DrawableIds.bufferingButton);
        }
        playState = PlaybackState.BUFFERING;
    }
    
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering here stops the player from calling back into a view that is no longer
        // attached.
        if (playerListener != null && audioPlayer != null) {
            audioPlayer.removeObserver(playerListener);
        }
    }
}
