/*
 * Shows one audio feed item as a dark card with a title, an optional duration and source name, a
 * blurred copy of the item image as background, an attribution row, an action bar and a play/pause
 * overlay. bind fills these from a Section and FeedItem. After that, the audio manager's observer
 * callbacks and updatePlaybackState keep the overlay icon and the audioState field in step with
 * playback, and both post their changes to the main thread. The overlay click reads audioState to
 * decide between stop, pause and play. applyTopInset must be called before bind for a full-screen
 * card to get its click handler.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.bytedance.applog.tracker.Tracker;

import flipboard.activities.SectionActivity;
import flipboard.app.FeatureToggle;
import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLTextView;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.gui.section.ItemActionBar;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.audio.FLAudioManager;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Observer;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.util.ColorFilterUtil;
import flipboard.util.Load;
import flipboard.util.Log;
import flipboard.util.TimeUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Timeline item for an audio feed item, with a play/pause overlay.
 */
public class AudioView extends LinearLayout implements Observer<FLAudioManager, FLAudioManager.AudioMessage, Object>, SectionViewHolder {
    /**
     * Shares the audio manager's logger, so messages from this view appear in the same log as
     * playback.
     */
    public static Log log = FLAudioManager.log;

    /**
     * The height the card may stretch to in onMeasure. 0 means it has not been computed yet; once
     * computed, it is reused by later measures.
     */
    public int availableHeight;
    public FeedItem item;
    public final FlipboardManager flipboardManager = FlipboardManager.instance;

    public LinearLayout contentContainer;
    public FLTextView titleView;
    public FLTextView subtitleView;
    public FLTextView durationView;
    public FLMediaView imageView;
    public AttributionServiceInfo attributionService;
    public ItemActionBar itemActionBar;
    public ImageView playOverlay;
    public ViewGroup centerContainer;

    public Section section;
    public FLBusyView spinnerView;
    /**
     * Cached in onFinishInflate and used by the overlay click handler. bind and onChanged use the
     * manager they fetch or receive instead.
     */
    public FLAudioManager audioManager;
    /**
     * The playback state last shown for this item. The overlay click reads it to choose stop,
     * pause or play.
     */
    public FLAudioManager.AudioState audioState = FLAudioManager.AudioState.NOT_PLAYING;
    /**
     * Set by applyTopInset. When true, onMeasure keeps the measured height and bind installs the
     * overlay click handler.
     */
    public boolean fullScreen = false;

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bind(Section section, FeedItem item) {
        this.section = section;
        this.item = item;
        titleView.setText(item.title);

        // The duration is cast to int and formatted as elapsed time. When the text is exactly
        // 00:00, the duration view is hidden instead of showing a zero length.
        if (!TimeUtil.formatElapsedTime(getContext(), (int) item.duration).toString().equals("00:00")) {
            durationView.setText(TimeUtil.formatElapsedTime(getContext(), (int) item.duration));
            durationView.setVisibility(VISIBLE);
        } else {
            durationView.setVisibility(GONE);

        }

        // Black is set first so the card stays dark when the item has no image or the blur never
        // arrives. It also replaces a blurred background left from an earlier bind.
        setBackgroundColor(getResources().getColor(R.color.true_black));
        Image image = item.getImage();
        if (image != null) {
            // The image loads into imageView. Once that emits, the drawn image is blurred on the
            // computation scheduler and the result is applied back on the main thread.
            Load.instance(getContext()).load(image).intoObservable(imageView).observeOn(Schedulers.computation()).map(new Func1<View, BitmapDrawable>() {
                @Override
                public BitmapDrawable call(View view) {
                    Drawable image = imageView.getRegularImageView().getDrawable();
                    // The drawable is drawn at its intrinsic width and height into a new ARGB_8888
                    // bitmap, so the blur works on pixels rather than on the drawable.
                    Bitmap bitmapToBlur = Bitmap.createBitmap(image.getIntrinsicWidth(), image.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    image.draw(new Canvas(bitmapToBlur));
                    Bitmap bitmap = ItemDisplayUtil.blurBitmapScaled(getContext(), bitmapToBlur, 250, false);
                    BitmapDrawable drawable = null;
                    // A null blur result gives a null drawable, which onNext skips, so the black
                    // background remains.
                    if (bitmap != null) {
                        drawable = new BitmapDrawable(getResources(), bitmap);
                        drawable.setColorFilter(getResources().getColor(R.color.image_foreground_darkening), PorterDuff.Mode.DARKEN);
                    }
                    return drawable;
                }
            })
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(BindTransformer.bindView(this))
                    .subscribe(new ObserverAdapter<BitmapDrawable>() {
                        @Override
                        public void onNext(BitmapDrawable bitmapDrawable) {
                            if (bitmapDrawable != null) {
                                setBackgroundDrawable(bitmapDrawable);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A load or blur failure is only logged, and the card keeps its black
                            // background.
                            log.warning("onDownloadFailed, no bitmap to blur with.");
                        }
                    });
        }

        // The source name line is hidden when no name is found, so no empty line takes up space.
        String author = ItemDisplayUtil.getSourceName(item);
        if (author != null) {
            subtitleView.setText(author);
            subtitleView.setVisibility(VISIBLE);
        } else {
            subtitleView.setVisibility(GONE);
        }
        attributionService.bind(section, item);
        // The caret follows the item's hideCaretIcon flag on every bind, so a recycled view does
        // not keep it from an earlier bind.
        if (FeatureToggle.isInternationalEdition()) {
            attributionService.setCaretEnabled(!item.hideCaretIcon);
        }
        // Both rows use their inverted style, since the card's background is always black or a
        // darkened blur.
        attributionService.setInverted(true);

        itemActionBar.setInverted(true);
        itemActionBar.bind(section, item);

        // The pause icon appears only when this exact item is the manager's current item and is
        // playing. Any other item shows play, even while something else is playing.
        final FLAudioManager audioManager = flipboardManager.getAudioManager();
        final boolean isCurrentItemPlaying = item.equals(audioManager.getCurrentItem()) && audioManager.isPlaying();
        playOverlay.setImageResource(isCurrentItemPlaying ? R.drawable.audio_pause_button_inverted : R.drawable.audio_play_button_inverted);
        // fullScreen comes from applyTopInset, so that call has to happen before bind for the
        // overlay to respond to taps.
        if (fullScreen) {
            initPlayOverlayClick();
        }
    }

    /**
     * * ActionBar自定义点击响应事件接口
     * @param index index
     * @param onClickListener onClickListener
     */
    @Override
     public void setActionClickListener(int index, OnClickListener onClickListener) {
        // Only index 0 resolves to a view, so listeners for any other index are dropped without
        // effect.
        View actionButton = getActionBarView(index);
        if (actionButton != null) {
            actionButton.setOnClickListener(onClickListener);
        }
    }

    public void showBuffering() {
        // The spinner is created and added, centred, to centerContainer only on first use. Later
        // calls just show it again.
        if (spinnerView == null) {
            spinnerView = new FLBusyView(getContext());
            spinnerView.getIndeterminateDrawable().setColorFilter(ColorFilterUtil.getColorFilter(Color.WHITE));
            int spinnerSize = getResources().getDimensionPixelSize(R.dimen.audio_spinner_size);
            centerContainer.addView(spinnerView, new FrameLayout.LayoutParams(spinnerSize, spinnerSize, Gravity.CENTER));
        }
        spinnerView.setVisibility(VISIBLE);

        playOverlay.setImageResource(R.drawable.audio_empty_button_inverted);
        audioState = FLAudioManager.AudioState.BUFFERING;
    }

    public void showNotPlaying() {
        // The icon is reset only when leaving another state, so an item that is already not
        // playing gets no redundant image update.
        if (audioState != FLAudioManager.AudioState.NOT_PLAYING) {
            playOverlay.setImageResource(R.drawable.audio_play_button_inverted);
        }
        // spinnerView exists only after showBuffering has run once, which is why it is checked for
        // null here and in showPlaying.
        if (this.spinnerView != null) {
            spinnerView.setVisibility(INVISIBLE);
        }

        audioState = FLAudioManager.AudioState.NOT_PLAYING;
    }

    public void showPlaying() {
        if (this.spinnerView != null) {
            spinnerView.setVisibility(INVISIBLE);
        }
        playOverlay.setImageResource(R.drawable.audio_pause_button_inverted);
        audioState = FLAudioManager.AudioState.PLAYING;
    }

    public void applyTopInset(boolean fullScreen, boolean extendUnderActionBar) {
        this.fullScreen = fullScreen;
        // The top padding equals the action bar height only when the card extends under the action
        // bar and orientation is unlocked; otherwise it is 0. Left, right and bottom padding are
        // always reset to 0.
        int topPadding = extendUnderActionBar && FlipboardApplication.instance.isOrientationUnlocked() ? getResources().getDimensionPixelSize(R.dimen.action_bar_height) : 0;
        setPadding(0, topPadding, 0, 0);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The observer is registered only while the view is attached, so onChanged reaches it only
        // between attach and detach.
        flipboardManager.getAudioManager().addObserver(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        flipboardManager.getAudioManager().removeObserver(this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Runs the ViewBinder above, so every view field is set before bind, onMeasure or the
        // handlers use them.
        ButterKnife.bind(this);
        audioManager = flipboardManager.getAudioManager();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Full-screen cards keep the height that LinearLayout measured. Only timeline cards get
        // the adjusted height below.
        if (!fullScreen) {
            boolean adjustHeightToAnchor = true;
            // Computed on the first measure as the screen height minus vertical padding, then
            // reused. Later padding changes do not update it.
            if (availableHeight == 0) {
                int screenHeight = AndroidUtil.getScreenHeight();
                availableHeight = screenHeight - getPaddingTop() - getPaddingBottom();
            }
            int titleAndAttributionViewsHeight = attributionService.getMeasuredHeight() + contentContainer.getMeasuredHeight();
            // The height counts only the attribution row, the content container and the action
            // bar. Example with 1000 px available: 800 px gives 0.8, so the card becomes 1000 px;
            // 600 px gives 0.6 and stays 600; 1200 px exceeds the space and stays 1200.
            int height = titleAndAttributionViewsHeight + itemActionBar.getMeasuredHeight();
            if (height > availableHeight || (float) height / availableHeight < 0.7) {  // fill the available height only if the content fits and covers at least 70% of it
                adjustHeightToAnchor = false;
            }
            if (adjustHeightToAnchor) {
                height = availableHeight;
            }
            // The measured width is kept and only the height is replaced. Children keep the sizes
            // super gave them and are not remeasured for the new height.
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    public final void initPlayOverlayClick() {
        playOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                Tracker.onClick(v);
                // Taps that arrive before onFinishInflate has cached the manager do nothing.
                if (audioManager == null) {
                    return;
                }
                String state = "other";
                // The action depends on audioState, not on a fresh query of the manager. Buffering
                // stops, playing pauses, and not playing or any other state starts this item and
                // marks it as now playing. audioState itself changes later through onChanged or
                // updatePlaybackState, not here.
                switch (audioState) {
                    case BUFFERING:
                        audioManager.stop("bufferingFromTimeline");
                        state = "Buffering";
                        break;
                    case PLAYING:
                        audioManager.pause("pauseFromTimeline");
                        state = "playing";
                        break;
                    default:
                    case NOT_PLAYING:
                        audioManager.play(item, section, "playFromTimeline");
                        audioManager.setNowPlaying(item, section);
                        state = "other";
                        break;
                }
                log.info(state);
                // When the host is a SectionActivity, its content is refreshed after every tap.
                if (getContext() instanceof SectionActivity) {
                    ((SectionActivity) getContext()).refreshContent();
                }
            }
        });
    }

    @Nullable
    public View getActionBarView(int index) {
        View actionButton = null;
        switch (index) {
            case 0:
                actionButton = itemActionBar.getViewAt(0);
                break;

            default:
                // Not handled
                break;
        }
        return actionButton;
    }

    /**
     * Audio messages may arrive off the main thread, so view updates are posted to it. The playing
     * state is recorded here, and a stale playing state is reset to not playing.
     */
    @Override
    public void onChanged(final FLAudioManager manager, FLAudioManager.AudioMessage message, Object arg) {
        flipboardManager.postToMain(new Runnable() {
            @Override
            public void run() {
                // playOverlay is null once the bindings are cleared, so a message that arrives
                // after unbind does nothing.
                if (playOverlay != null) {
                    boolean isCurrentItemPlaying = item.equals(manager.getCurrentItem()) && manager.isPlaying();
                    playOverlay.setImageResource(isCurrentItemPlaying ? R.drawable.audio_pause_button_inverted : R.drawable.audio_play_button_inverted);
                    if (isCurrentItemPlaying) {
                        audioState = FLAudioManager.AudioState.PLAYING;
                    } else if (audioState == FLAudioManager.AudioState.PLAYING) {
                        audioState = FLAudioManager.AudioState.NOT_PLAYING;
                    }
                }
            }
        });
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean setTopPadding(int pixels) {
        // Applies nothing and returns false. This card gets its top spacing from applyTopInset
        // instead.
        return false;
    }

    public void updatePlaybackState(final FLAudioManager.AudioState state, final FeedItem item) {
        flipboardManager.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // An update for a null item, an item without an id, or another item's id shows not
                // playing whatever the state. Items are matched by id here, unlike the equals
                // check in bind and onChanged.
                if (item == null || item.id == null || !item.id.equals(AudioView.this.item.id)) {
                    showNotPlaying();
                    return;
                }
                switch (state) {
                    case NOT_PLAYING:
                        showNotPlaying();
                        break;
                    case BUFFERING:
                        showBuffering();
                        break;
                    case PLAYING:
                        showPlaying();
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
