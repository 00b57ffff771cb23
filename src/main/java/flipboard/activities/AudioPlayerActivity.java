/*
 * Shows a full-screen player for the song held by the shared FLAudioManager and mirrors that
 * manager's state in its views. The activity registers as an observer of the manager in onCreate,
 * and onChanged routes player-state, song and error messages to methods that re-post themselves to
 * the main thread before touching views. While the active flag is set, a java.util.Timer polls
 * position and duration every 250 ms. Seek-bar callbacks stop that timer during a drag, seek, then
 * restart it. bindSong fills the title, art, author, like and share controls from the manager's
 * feed item, and observes that item so commentary changes refresh the like button and provenance
 * line.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;

import flipboard.app.flipping.FlippingBitmap;
import flipboard.cn.R;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.FLToast;
import flipboard.gui.FLToggleImageButton;
import flipboard.gui.SocialFormatter;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.HasCommentaryItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.FLMediaPlayer;
import flipboard.service.audio.Song;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observer;
import flipboard.util.FlipboardUtil;
import flipboard.util.Load;
import flipboard.util.Log;
import flipboard.util.share.SocialHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The full-screen audio player activity.
 */
public class AudioPlayerActivity extends FlipboardActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        Observer<FLAudioManager, FLAudioManager.AudioMessage, Object>, HasCommentaryItem.CommentaryChangedObserver {
    /**
     * Shares the audio manager's logger, so player UI messages appear alongside the manager's own
     * log output.
     */
    public static Log log = FLAudioManager.log;

    /**
     * Null whenever no polling runs; startProgressTimer always replaces it with a fresh Timer, and
     * stopProgressTimer cancels it and sets it back to null.
     */
    public Timer progressTimer;
    public FLAudioManager audioManager;
    /**
     * Set by bindSong, refreshState and the STARTED state, and cleared by resetPlaybackUi. The
     * timer task stops itself when this is false, and onProgressChanged updates the labels only
     * while it is true.
     */
    public boolean active;

    public FLStaticTextView titleView;
    public FLStaticTextView artistView;
    public FLMediaView albumArtView;
    public FLToggleImageButton playPauseButton;
    public ImageButton previousButton;
    public ImageButton nextButton;
    public FLStaticTextView remainingLabel;
    public FLStaticTextView progressLabel;
    public FLBusyView loadingIndicator;
    public SeekBar seekBar;
    /**
     * The primary item of the manager's feed item, which this activity observes for commentary
     * changes. bindSong and onDestroy remove the observer before replacing or clearing it.
     */
    public FeedItem currentItem;
    public View shareButton;
    public FLChameleonImageView likeButton;

    public AudioPlayerActivity() {
        // Fetched at construction and may be null. onCreate then finishes before inflating any
        // views, and onResume tries once more before giving up.
        this.audioManager = flipboardManager.getAudioManager();
    }

    @Override
    public FlippingBitmap getScreenshot() {
        return null;
    }

    @Override
    public String getPageId() {
        return "audio_player";
    }

    public void overridePageTransition() {
        // Uses no enter animation and fades the player out as it leaves.
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * Closes the player when a tap lands outside the player content, using the same fade-out
     * transition.
     */
    public void clickedOutside(View v) {
        finish();
        overridePageTransition();
    }

    @Override
    public void finish() {
        Intent resultIntent = new Intent();
        // The active time is reported back to the caller, and the interval still running is added
        // when resumeTime is set.
        long durationOnScreen = activeTime;
        if (resumeTime > 0) {
            durationOnScreen += System.currentTimeMillis() - resumeTime;
        }
        resultIntent.putExtra("extra_result_active_time", durationOnScreen);
        setResult(Activity.RESULT_OK, resultIntent);
        super.finish();
    }

    @Override
    public void onClick(@NonNull View v) {
        Tracker.onClick(v);
        // Both controls act on the manager's current item rather than on currentItem. Nothing
        // happens when no feed item is loaded, and sharing also needs a section to pass to the
        // share sheet.
        Section section = audioManager != null ? audioManager.getSection() : null;
        FeedItem feedItem = audioManager != null ? audioManager.getFeedItem() : null;
        if (feedItem != null) {
            if (v == likeButton) {
                SocialHelper.toggleLike(feedItem, this, section, "");
            } else if (v == shareButton) {
                if (section != null) {
                    SocialHelper.showShareSheet(this, feedItem, section, "detail", null);
                }
            }
        }
    }

    @Override
    public void onCommentaryChanged(HasCommentaryItem object, int type) {
        FeedItem feedItem = null;
        if (object instanceof FeedItem) {
            feedItem = (FeedItem) object;
        }
        // Commentary events for other items are ignored. A change refreshes the views only when
        // its id equals the bound item's id, and a null id never matches.
        if (currentItem != null && feedItem != null && feedItem.id != null && feedItem.id.equals(currentItem.id)) {
            updateLikeButton();
            updateProvenance(feedItem);
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before setContentView leaves every view field null. The later callbacks
        // therefore rely on finish having been called here.
        if (audioManager == null) {
            log.message("onCreate audioMgr null");
            finish();
            return;
        }

        defaultBehaviorEnabled = false;
        setContentView(R.layout.audio_player);
        titleView = (FLStaticTextView) findViewById(R.id.songTitle);
        artistView = (FLStaticTextView) findViewById(R.id.songArtist);
        albumArtView = (FLMediaView) findViewById(R.id.albumArt);
        playPauseButton = (FLToggleImageButton) findViewById(R.id.playPauseButton);
        previousButton = (ImageButton) findViewById(R.id.previousButton);
        nextButton = (ImageButton) findViewById(R.id.nextButton);
        remainingLabel = (FLStaticTextView) findViewById(R.id.remainingLabel);
        progressLabel = (FLStaticTextView) findViewById(R.id.progressLabel);
        seekBar = (SeekBar) findViewById(R.id.songProgressBar);

        loadingIndicator = (FLBusyView) findViewById(R.id.loading_indicator_spinner);
        shareButton = findViewById(R.id.embed_share_button);
        likeButton = (FLChameleonImageView) findViewById(R.id.embed_like_button);

        // Stays disabled until playback starts or pauses, because a seek position cannot be worked
        // out without a known duration.
        seekBar.setEnabled(false);
        seekBar.setOnSeekBarChangeListener(this);
        // From here on, onChanged receives the manager's messages; onDestroy removes this
        // observer.
        audioManager.addObserver(this);
        bindControls();
        // The hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onDestroy() {
        log.message("audioPlayerActivity being destroyed");
        super.onDestroy();
        // The timer thread would otherwise keep posting updates to views of a destroyed activity.
        stopProgressTimer();
        if (audioManager != null) {
            audioManager.removeObserver(this);
        }
        if (currentItem != null) {
            currentItem.removeObserver(this);
        }
        currentItem = null;
    }

    @Override
    public void onProgressChanged(@NonNull SeekBar seekBar, int progress, boolean fromUser) {
        // Fires both for user drags and for the timer's setProgress calls, and recomputes the
        // labels from the bar's percentage. With a duration of 360000 ms and progress 25, the
        // position is 90000 ms, so the labels show "1:30" and "-4:30".
        if (active) {
            int trackDuration = audioManager.getDuration();
            int trackPosition = AudioPlayerUtility.positionFromPercent(seekBar.getProgress(), trackDuration);
            progressLabel.setText(AudioPlayerUtility.formatTime(trackPosition));
            remainingLabel.setText(Format.format("-%s", AudioPlayerUtility.formatTime(trackDuration - trackPosition)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        log.format("onResume audioMgr %s", audioManager);
        if (audioManager == null) {
            audioManager = flipboardManager.getAudioManager();
            if (audioManager == null) {
                // No audio manager available. Abort.
                finish();
                return;
            }
        }
        // An inactive manager leaves the views as inflated; the AUDIO_BECAME_ACTIVE message binds
        // the song later.
        if (audioManager.isActive()) {
            bindSong(audioManager.getCurrentSong());
            refreshState();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops polling so the timer does not move the thumb back while the user is dragging it.
        stopProgressTimer();
    }

    @Override
    public void onStopTrackingTouch(@NonNull SeekBar seekBar) {
        Tracker.onStopTrackingTouch(seekBar);
        stopProgressTimer();
        int trackDuration = audioManager.getDuration();
        // Converts the dropped percentage into milliseconds and seeks there. enableSeekBar then
        // restarts polling from the new position.
        int trackPosition = AudioPlayerUtility.positionFromPercent(seekBar.getProgress(), trackDuration);
        audioManager.seekTo(trackPosition);
        enableSeekBar();
    }

    public void openSocialCard(View view) {
        if (audioManager != null && audioManager.getFeedItem() != null && audioManager.getSection() != null) {
            SocialHelper.openItemInSection(audioManager.getFeedItem(), audioManager.getSection(), this, "layout_item");
        }
    }

    public void refreshState() {
        playPauseButton.setChecked(audioManager.isPlaying());
        // Playing or paused means the duration is known, so seeking is allowed. An active manager
        // in any other state gets zeroed progress and, while buffering, the spinner in place of
        // the play/pause button.
        if (audioManager.isPlaying() || audioManager.isPaused()) {
            enableSeekBar();
            active = true;
        } else if (audioManager.isActive()) {
            seekBar.setEnabled(false);
            AndroidUtil.setVisibility(loadingIndicator, View.GONE);
            AndroidUtil.setVisibility(playPauseButton, View.VISIBLE);
            resetProgressUi();
            if (audioManager.isBuffering()) {
                // buffering
                AndroidUtil.setVisibility(loadingIndicator, View.VISIBLE);
                AndroidUtil.setVisibility(playPauseButton, View.GONE);
            }
        }
    }

    public void enableSeekBar() {
        seekBar.setEnabled(true);
        startProgressTimer();
    }

    /**
     * Periodically updates the progress labels and seek bar while audio is active.
     */
    public final void startProgressTimer() {
        // Cancels any running timer first, so the null check below always passes and a single
        // timer polls at a time.
        stopProgressTimer();
        if (progressTimer == null) {
            (progressTimer = new Timer("audio-progress-bar")).schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer's own thread. When active has been cleared, the task
                    // cancels its timer instead of updating views.
                    if (!active) {
                        stopProgressTimer();
                        return;
                    }
                    // Rounds both values down to whole seconds, for example 125400 ms to 125000
                    // ms, so the labels change in step with the seconds shown.
                    final long duration = audioManager.getDuration() / 1000 * 1000;
                    final long position = audioManager.getCurrentPosition() / 1000 * 1000;
                    flipboardManager.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            long remaining = duration - position;
                            // Views may only be touched on the main thread, so the computed values
                            // are handed over there. A position past the duration displays "-0:00"
                            // rather than a negative time.
                            remainingLabel.setText(Format.format("-%s", AudioPlayerUtility.formatTime(remaining <= 0L ? 0L : remaining)));
                            progressLabel.setText(AudioPlayerUtility.formatTime(position));
                            int progress = AudioPlayerUtility.progressPercent(position, duration);
                            seekBar.setProgress(progress);
                        }
                    });
                }
            }, 100L, 250L);
        }
    }

    public void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    public void resetPlaybackUi() {
        // The manager may notify from another thread, so the call re-posts itself to the main
        // thread and returns.
        if (!flipboardManager.isMainThread()) {
            flipboardManager.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    resetPlaybackUi();
                }
            });
            return;
        }
        active = false;
        stopProgressTimer();
        resetProgressUi();
        playPauseButton.setChecked(false);
        seekBar.setEnabled(false);
        AndroidUtil.setVisibility(loadingIndicator, View.GONE);
        AndroidUtil.setVisibility(playPauseButton, View.VISIBLE);
    }

    public void onPlayerStateChanged(final FLMediaPlayer.PlayerState playerState) {
        // The call re-posts itself to the main thread when needed, so the switch below always runs
        // where views can change.
        if (!flipboardManager.isMainThread()) {
            flipboardManager.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onPlayerStateChanged(playerState);
                }
            });
            return;
        }
        switch (playerState) {
            // PREPARED changes nothing; the spinner shown by onSongChanged stays until STARTED
            // arrives.
            case PREPARED:
                break;
            case STARTED:
                active = true;
                enableSeekBar();
                AndroidUtil.setVisibility(loadingIndicator, View.GONE);
                AndroidUtil.setVisibility(playPauseButton, View.VISIBLE);
                playPauseButton.setChecked(true);
                break;
            case PAUSED:
                AndroidUtil.setVisibility(loadingIndicator, View.GONE);
                AndroidUtil.setVisibility(playPauseButton, View.VISIBLE);
                playPauseButton.setChecked(false);
                break;
            case IDLE:
            case STOPPED:
            // IDLE, STOPPED and any unlisted state all clear the UI back to its idle look.
            default:
                resetPlaybackUi();
                break;
        }
    }

    public final void bindControls() {
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                Tracker.onClick(view);
                // A visible spinner means buffering is in progress, so this tap stops playback.
                // Otherwise the button toggles between pause and play and updates its checked
                // state immediately, without waiting for the manager's state callback.
                if (loadingIndicator.getVisibility() == View.VISIBLE) {
                    audioManager.stop("inAppBufferButton");
                } else if (playPauseButton.isChecked()) {
                    audioManager.pause("inAppPauseButton");
                    playPauseButton.setChecked(false);
                } else {
                    audioManager.play("inAppPlayButton");
                    playPauseButton.setChecked(true);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                Tracker.onClick(view);
                // Polling stops before the track changes. The SONG_CHANGED and STARTED messages
                // then reset the bar and start polling again.
                stopProgressTimer();
                audioManager.next();
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                Tracker.onClick(view);
                stopProgressTimer();
                audioManager.previous();
            }
        });
    }

    @Override
    public void onChanged(FLAudioManager manager, FLAudioManager.AudioMessage message, Object arg) {
        log.format("notified in AudioPlayer with %s", message);

        switch (message) {
            case PLAYERSTATE_CHANGED:
                onPlayerStateChanged((FLMediaPlayer.PlayerState) arg);
                break;
            case SONG_CHANGED:
                onSongChanged();
                break;
            case AUDIO_BECAME_INACTIVE:
            case MEDIAPLAYERSERVICE_UNREACHABLE:
                resetPlaybackUi();
                break;
            case PLAYER_ERROR:
                // The toast appears only when isActive() returns true. It reports the failure with
                // the internet-connection message when the network cannot be used, and with the
                // unable-to-play message otherwise.
                if (isActive()) {
                    if (NetworkManager.instance.canUseNetwork()) {
                        FLToast.showFailureToast(this, getString(R.string.audio_error_title_unable_to_play_item));
                    } else {
                        FLToast.showFailureToast(this, getString(R.string.audio_error_message_check_internet_connection));
                    }
                }
                break;
            case AUDIO_BECAME_ACTIVE:
                // The manager's state is checked again on the main thread. If audio went inactive
                // again before the post ran, the activity closes instead of binding a song.
                flipboardManager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (audioManager.isActive()) {
                            bindSong(audioManager.getCurrentSong());
                            refreshState();
                        } else {
                            finish();
                        }
                    }
                });
                break;
        }
    }

    public void onSongChanged() {
        if (!flipboardManager.isMainThread()) {
            flipboardManager.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onSongChanged();
                }
            });
            return;
        }
        // Clears the old song's progress, binds the new song and shows the spinner until the
        // STARTED state hides it again.
        stopProgressTimer();
        resetProgressUi();
        seekBar.setEnabled(false);
        bindSong(audioManager.getCurrentSong());
        AndroidUtil.setVisibility(loadingIndicator, View.VISIBLE);
        AndroidUtil.setVisibility(playPauseButton, View.GONE);
    }

    public void resetProgressUi() {
        seekBar.setProgress(0);
        progressLabel.setText(AudioPlayerUtility.formatTime(0));
        remainingLabel.setText(Format.format("-%s", AudioPlayerUtility.formatTime(0)));
    }

    public final void bindSong(Song song) {
        // The song must be non-null, because its fields are read directly. A null artwork URL
        // falls back to the default album image.
        active = true;
        // album art
        if (song.artworkURL != null) {
            Load.with(albumArtView.getContext()).load(song.artworkURL).intoMediaView(albumArtView);
        } else {
            albumArtView.setBitmap(R.drawable.audio_album_artwork_default);
        }

        // title
        titleView.setText(song.title);

        // artist
        artistView.setText(song.artist);


        if (currentItem != null) {
            currentItem.removeObserver(this);
        }
        currentItem = null;
        // Without a feed item, only the song fields are bound and no item is observed.
        if (audioManager.getFeedItem() != null) {
            FeedItem item = audioManager.getFeedItem();
            // Author, like and commentary views use the primary item. The local item may instead
            // become the first inline item when the outer item has no audio URL of its own, and
            // that item decides whether sharing is offered.
            currentItem = item.getPrimaryItem();

            ConfigService configService = null;
            if (currentItem.service != null) {
                configService = flipboardManager.getConfigService(currentItem.service);
            }
            if (item.audioURL == null && item.inlineItems != null && item.inlineItems.size() > 0 && item.inlineItems.get(0).audioURL != null) {
                item = item.inlineItems.get(0);
            }

            String authorImage = currentItem.authorImage != null ? currentItem.authorImage.getImage() : null;
            String authorDisplayName = currentItem.getAuthorDisplayName();
            String authorService = configService != null ? configService.icon32URL : null;
            String shareService = null;
            // dateCreated is multiplied by 1000, so it is treated as seconds and converted to
            // milliseconds. For example, 1000 becomes 1000000 ms.
            CharSequence formattedTime = flipboard.util.TimeUtil.formatCompactTimeAgoNoFlag(this, currentItem.dateCreated * 1000L);

            log.format("item %s", item);
            log.detail("%s - %s - %s - %s - %s", authorImage, authorDisplayName, authorService, shareService, formattedTime);

            ImageView statusAuthorIcon = (ImageView) findViewById(R.id.status_author_icon);
            Load.with(this).circleCrop().load(authorImage).placeholder(R.drawable.avatar_default).into(statusAuthorIcon);
            FLStaticTextView authorText = (FLStaticTextView) findViewById(R.id.status_author);
            authorText.setText(authorDisplayName);
            authorText.setTextColor(getResources().getColor(R.color.author_color_inverted));
            authorText.setShadowLayer(0.01f, 0, 2, 0x66000000);
            FLMediaView serviceIcon = (FLMediaView) findViewById(R.id.service_icon);
            Load.with(this).load(authorService).intoMediaView(serviceIcon);
            FLTextIntf statusAge = (FLTextIntf) findViewById(R.id.status_age);
            // An empty relative time hides the age label but keeps its space in the layout.
            if (formattedTime.length() > 0) {
                statusAge.setText(formattedTime.toString());
                statusAge.setTextColor(getResources().getColor(R.color.text_lightgray_inverted));
                statusAge.setShadowLayer(0.01f, 0, 2, 0x66000000);
            } else {
                statusAge.setVisibility(View.INVISIBLE);
            }
            if (likeButton != null) {
                // The like button appears only when the item's service allows liking. It shows as
                // liked only when the user has an account for that service and the item reports
                // being liked.
                if (currentItem.canLike(configService)) {
                    boolean isLiked = FlipboardManager.instance.getUser().getAccount(currentItem.service) != null && currentItem.isLiked();
                    likeButton.setImageResource(FlipboardUtil.getActionBarLikeIcon(configService, isLiked));
                    updateLikeButton();
                    likeButton.setOnClickListener(this);
                    likeButton.setVisibility(View.VISIBLE);
                } else {
                    likeButton.setVisibility(View.GONE);
                }
            }

            if (shareButton != null) {
                if (item.canShareLink) {
                    shareButton.setOnClickListener(this);
                    shareButton.setVisibility(View.VISIBLE);
                } else {
                    shareButton.setVisibility(View.GONE);
                }
            }

            updateProvenance(currentItem);
            // Registered after the views are bound, so onCommentaryChanged refreshes them when
            // fetched commentary arrives.
            currentItem.addObserver(this);
            // When the bound item has no activity yet, commentary is requested for the primary
            // item of every item in the manager's section, not just the bound one.
            if (!currentItem.hasAnyActivity() && audioManager.getSection() != null && audioManager.getSection().hasItems()) {
                List<FeedItem> items = new ArrayList<>();
                for (FeedItem fi : audioManager.getSection().getItems()) {
                    items.add(fi.getPrimaryItem());
                }
                flipboardManager.fetchCommentaryForItems(items);
            }
        }
    }

    public static class AudioPlayerUtility {
        public static String formatTime(long milliseconds) {
            // Splits milliseconds into hours, minutes and seconds, and pads only the seconds. For
            // example, 125000 gives "2:05" and 3725000 gives "1:2:05".
            final int hours = (int) (milliseconds / (1000 * 60 * 60));
            final int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
            final int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
            return (hours > 0 ? hours + ":" : "") + minutes + ":" + (seconds < 10 ? "0" + seconds : seconds + "");
        }

        public static int progressPercent(long progress, long duration) {
            // Truncates both values to whole seconds and divides them as doubles, then drops the
            // fraction. For example, 90000 of 360000 ms gives 25. A duration under one second
            // divides by zero without throwing, and 0 over 0 gives NaN, which intValue turns into
            // 0.
            return Double.valueOf((double) (long) ((int) (progress / 1000)) / (long) ((int) (duration / 1000)) * 100d).intValue();
        }

        public static int positionFromPercent(int progress, int duration) {
            // Scales whole seconds of the duration by the percentage, truncates, and converts back
            // to milliseconds. For example, 25 percent of 360000 ms is 0.25 times 360, which is
            // 90, giving 90000.
            return (int) (((double) progress / 100) * (duration / 1000)) * 1000;
        }
    }

    public final void updateLikeButton() {
        if (currentItem == null) {
            return;
        }
        // The item is captured now, so the posted task checks the item that was current at call
        // time, even if bindSong replaces currentItem first.
        final FeedItem item = currentItem;
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                boolean isLiked = FlipboardManager.instance.getUser().getAccount(item.service) != null && item.isLiked();
                FLChameleonImageView localLikeButtonView = likeButton;
                if (localLikeButtonView != null) {
                    localLikeButtonView.setChecked(isLiked);
                }
            }
        });
    }

    public final void updateProvenance(FeedItem feedItem) {
        FLTextIntf provenance = (FLTextIntf) findViewById(R.id.provenance);

        // An item with no activity, or an empty summary, hides the provenance line but keeps its
        // layout space, and clears any earlier text.
        if (!feedItem.hasAnyActivity()) {
            provenance.setVisibility(View.INVISIBLE);
            provenance.setText(null);
            return;
        }

        String commentarySummary = SocialFormatter.getCommentarySummary(this, feedItem);
        if (commentarySummary != null && commentarySummary.length() > 0) {
            provenance.setText(commentarySummary);
            provenance.setVisibility(View.VISIBLE);
        } else {
            provenance.setVisibility(View.INVISIBLE);
            provenance.setText(null);
        }
    }
    }
