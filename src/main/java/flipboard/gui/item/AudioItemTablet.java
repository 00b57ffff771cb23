/*
 * Shows one audio feed item on tablets: title, duration label, artwork and a play button with a
 * busy spinner. onFinishInflate finds the child views, records the artwork's layout params and
 * background, and wires one PlayClickListener to both the play button and the duration label; bind
 * then fills the text and hands the item to ItemViewBinder. postPlayState queues a
 * PlayStateUpdater on the UI thread, while the static show methods switch the button background
 * and spinner and record playState. onPageOffsetChange loads the artwork only while the page is in
 * range and swaps in a new image view once it leaves.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import flipboard.app.DrawableIds;
import flipboard.app.LayoutIds;
import flipboard.app.ViewIds;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.PageOffsetListener;
import flipboard.model.Bindable;
import flipboard.model.FeedItem;
import flipboard.model.ItemEvent;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.audio.AudioPlayer;
import flipboard.service.audio.PlayerState;
import flipboard.util.AndroidUtil;
import flipboard.util.DateFormatter;
import flipboard.util.Log;

public class AudioItemTablet extends LinearLayout implements Bindable, PageOffsetListener, FeedItemHost {
	
	public static final int layoutRes = LayoutIds.audioItemTablet;

	protected final FlipboardManager appService;

	protected AudioPlayer audioManager;
	protected PlayerState playState = PlayerState.NOT_PLAYING;

    public static Log log = AudioPlayer.log;

	Section section;
	FeedItem item;

	FLTextView titleView;
	FLLabelTextView timeLabel;
	View playButton;
	FLImageView imageView;
    FLBusyView busyView;
	ViewGroup imageContainer;
    View contentView;
    private Drawable imageBackground;
	private ViewGroup.LayoutParams imageLayoutParams;
	/**
	 * Starts true so the first in-range offset change loads the image; each flip of this flag
	 * makes its transition run only once.
	 */
	private boolean imageDetached = true;

    static void showPlaying(AudioItemTablet tablet) {
        if (tablet.busyView != null && tablet.playButton != null) {
            // The spinner and button change only when both views exist, but playState is recorded
            // either way.
            AndroidUtil.setVisibility(tablet.busyView, View.INVISIBLE);
            tablet.playButton.setBackgroundResource(DrawableIds.audioPlaying);
        }
        tablet.playState = PlayerState.PLAYING;
    }

    static void showNotPlaying(AudioItemTablet tablet) {
        // The button background is reset only when leaving another state, so repeated not-playing
        // updates skip it.
        if (tablet.playState != PlayerState.NOT_PLAYING && tablet.playButton != null) {
            tablet.playButton.setBackgroundResource(DrawableIds.audioNotPlaying);
        }
        if (tablet.busyView != null) {
            AndroidUtil.setVisibility(tablet.busyView, View.INVISIBLE);
        }
        tablet.playState = PlayerState.NOT_PLAYING;
    }

    static void showBuffering(AudioItemTablet tablet) {
        if (tablet.busyView != null && tablet.playButton != null) {
            AndroidUtil.setVisibility(tablet.busyView, View.VISIBLE);
            tablet.playButton.setBackgroundResource(DrawableIds.audioBuffering);
        }
        tablet.playState = PlayerState.BUFFERING;
    }

	public AudioItemTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
        appService = FlipboardManager.instance;
        setClipToPadding(false);
		audioManager = appService.getAudioPlayer();
	}

    @Override
	protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);
        imageView = (FLImageView) findViewById(ViewIds.audioImage);
		// Kept so onPageOffsetChange can give a replacement image view the same layout params and
		// background.
		imageLayoutParams = imageView.getLayoutParams();
		imageBackground = imageView.getBackground();
        titleView = (FLTextView) findViewById(ViewIds.title);
        playButton = findViewById(ViewIds.audioPlayButton);
        timeLabel = (FLLabelTextView) findViewById(ViewIds.audioDuration);
        busyView = (FLBusyView) findViewById(ViewIds.audioBusyView);
		imageContainer = (ViewGroup) findViewById(ViewIds.audioImageContainer);
		contentView = findViewById(ViewIds.audioContent);
        OnClickListener onClickListener = new PlayClickListener(this);
        playButton.setOnClickListener(onClickListener);
        timeLabel.setOnClickListener(onClickListener);		
	}

	@Override
	public final void bind(Section section, FeedItem item) {
		this.section = section;
		this.item = item;
		setTag(item);
        findViewById(ViewIds.audioItemContent).setTag(item);

        if (item.duration > 0) {
			// The duration is narrowed to int before being widened to long for formatting.
			timeLabel.setText(DateFormatter.formatDuration(
					(long)(int) item.duration));
		} else {
			timeLabel.setVisibility(View.GONE);
		}

        titleView.setText(item.getTitle());

        ItemViewBinder.bind(this, item, this, false, section);
	}

	@Override
	public final FeedItem getItem() {
		return item;
	}

	public final void postPlayState(PlayerState playState, final FeedItem audio) {
		final PlayStateUpdater sospt = new PlayStateUpdater(this,
                audio,
                playState);
        appService.postOnUiThread(sospt);
	}

    @Override
    public final void onPageOffsetChange(boolean forcedUpdate, int offset) {
        FlipboardManager.instance.checkUiThread("AudioItemTablet:onPageOffsetChange");
        if (AndroidUtil.isInRange(forcedUpdate, offset)) {
		    if (imageDetached) {
				imageDetached = false;				
				imageView.setImage(this.item.image);				
			}
		} else {
			if (!imageDetached) {
				imageDetached = true;
				// Out of range, the image view is replaced by a new FLImageView built from the old
				// one and reinserted at index 0 with the saved params and background, so it stays
				// the container's first child.
				imageContainer.removeView(imageView);
				imageView = new FLImageView(getContext(), imageView);
				imageView.setBackgroundDrawable(imageBackground);
				imageContainer.addView(imageView, 0, imageLayoutParams);
			}
		}
    }
    

	@Override
	public final String getDescription() {
		return "Audio item";
	}

	@Override
	public final void recycle() {		
	}

	@Override
	public final void onRefresh(ItemEvent eventTyped) {
		appService.runOnUiThread(new ItemChangeHandler(this));
	}
}
