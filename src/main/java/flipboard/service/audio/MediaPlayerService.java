package flipboard.service.audio;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import flipboard.activities.ShareActivity;
import flipboard.cn.R;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.notifications.MediaPlayerNotification;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observable;
import flipboard.toolbox.Observer;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayerService extends Service implements MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
        Observer<FLMediaPlayer, FLMediaPlayer.PlayerState, Object>, AudioManager.OnAudioFocusChangeListener {
    public static Log log = FLAudioManager.log;
    /**
     * Set by the constructor; MusicIntentReceiver reaches the service only through this static
     * reference and does nothing while it is null.
     */
    public static MediaPlayerService instance;

    /**
     * Background thread on which startPreparing runs setDataSource and prepareAsync, so stream
     * setup stays off the main thread.
     */
    public HandlerThread taskThread;
    /**
     * Set true in onStartCommand and false in shutdownService and onDestroy.
     */
    public static boolean running;
    public Handler taskHandler;
    /**
     * One Timer thread runs both the delayed shutdown (stopTask) and the notification refresh
     * (notificationTask), so those tasks touch mediaPlayer and the flags off the main thread.
     */
    public final Timer timer;
    public FLMediaPlayer mediaPlayer;
    /**
     * Created in onCreate but not acquired there; setStream acquires it, while pause, buffering
     * stop and shutdown release it; stopMediaPlayer also drops the reference, after which
     * setStream has no lock to acquire.
     */
    public WifiManager.WifiLock wifiLock;
    /**
     * Pending ten-minute shutdown; every place that schedules one cancels the previous one first,
     * so at most one is pending.
     */
    public TimerTask stopTask;
    public TimerTask notificationTask;
    /**
     * Records a granted focus request so setStream asks only once and shutdownService abandons
     * focus only when it is held.
     */
    public boolean audioFocusHeld;
    public RemoteControlClient remoteClient;
    public AudioManager audioManager;
    public ComponentName mediaButtonReceiver;
    /**
     * Tag of the last pause or change, such as "audioFocusLost"; resumeAfterFocusGain acts only on
     * that value, and playItem and togglePlayback overwrite it only when it is null.
     */
    public String pauseReason;
    /**
     * True from setStream until onPrepared, onError or an aborted startPreparing clears it; while
     * true, further setStream calls do not start a second prepare.
     */
    public boolean preparing;
    /**
     * Set by stopBuffering to mean playback was stopped while loading; a pending startPreparing
     * then gives up, and onPrepared stops instead of starting; setStream and resumePlayback clear
     * it.
     */
    public boolean buffering;
    public Song currentSong;
    public FeedItem currentItem;
    public Section currentSection;
    /**
     * Forwards MediaPlayerMessage events with this service as the sender; addObserver expects a
     * single observer.
     */
    public Observable.Proxy<MediaPlayerService, MediaPlayerMessage, Object> observerProxy;
    /**
     * Created on the first onBind and reused for later binds; detached in onDestroy.
     */
    public MediaPlayerServiceBinder binder;

    /**
     * A second construction only logs a warning and calls stopSelf, then still replaces instance
     * and builds its own timer and task thread.
     */
    public MediaPlayerService() {
        if (instance != null) {
            Log.main.warning("More than one MediaPlayerService instance!");
            stopSelf();
        }
        instance = this;
        timer = new Timer("mediaplayer-timer");
        observerProxy = new Observable.Proxy<MediaPlayerService, MediaPlayerMessage, Object>(this);

        taskThread = new HandlerThread("mediaplayer-tasks");
        taskThread.start();
        // The handler is only used through post() in startPreparing; posted Runnables bypass
        // handleMessage, so a plain Message reaching it is just logged.
        taskHandler = new Handler(taskThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                Log.main.notice("Message: %s entirely unexpected!", msg);
            }
        };
    }

    /*
     * new actions to play an item,  set new audio stream and audio focus
     */
    public void playItem(FeedItem feedItem, Section section, String pauseReason) {
        if (feedItem == null) return;

        // An existing pause reason is kept; the new one is recorded only when none is set.
        if (this.pauseReason == null)
            setPauseReason(pauseReason);

        // The same item with a live player resumes instead of preparing the stream again; the
        // comparison uses FeedItem.equals.
        if (mediaPlayer != null && feedItem.equals(currentItem)) {
            resumePlayback();
            return;
        }

        // A non-audio item is rejected before any field changes, so the current item, section and
        // song stay as they were.
        if (!FLAudioManager.isAudioItem(feedItem)) {
            Log.main.notice("Item played in MediaPlayerService is not an audio item: %s", feedItem);
            return;
        }

        // The item and section are recorded before playback starts so findAdjacentItem, shutdown
        // notifications and the share action refer to the new item.
        currentItem = feedItem;
        currentSection = section;
        Song song = toSong(feedItem);
        playSong(song, pauseReason);
    }

    /**
     * Chooses the item itself when it has an audioURL, else its first inline item when that has
     * one, else returns null; an empty artist falls back to the formatted posted_by_format string,
     * and artwork comes from albumArtImage.smallURL. Example: an item with no audioURL whose first
     * inline item has one, no artist and postedBy set yields a Song with the inline title, URL and
     * the formatted posted-by text.
     */
    public final Song toSong(FeedItem feedItem) {
        FeedItem actualItem;
        String artworkUrl = null;
        String artist = null;

        if (feedItem.audioURL != null) {
            actualItem = feedItem;
        } else if (feedItem.inlineItems != null && feedItem.inlineItems.size() > 0 && feedItem.inlineItems.get(0).audioURL != null) {
            actualItem = feedItem.inlineItems.get(0);
        } else {
            return null;
        }
        artist = actualItem.artist;
        // TextUtils.isEmpty treats both null and "" as empty, so either triggers the posted-by
        // fallback.
        if (TextUtils.isEmpty(artist) && actualItem.postedBy != null) {
            artist = Format.format(getResources().getString(R.string.posted_by_format), actualItem.postedBy);
        }

        Song newSong = new Song(actualItem.getStrippedTitle(), artist, actualItem.audioURL);
        newSong.description = actualItem.description;

        Image albumImage = actualItem.albumArtImage;
        if (albumImage != null) {
            artworkUrl = albumImage.smallURL;
        }
        newSong.artworkURL = artworkUrl;
        return newSong;
    }

    /**
     * STARTED pauses but keeps the service in the foreground; PREPARED goes through stopBuffering;
     * any other state goes to togglePlayback, which resumes a paused player or replays
     * currentSong. Does nothing when no player exists.
     */
    public void playPauseToggle(String pauseReason) {
        if (mediaPlayer == null) return;
        if (mediaPlayer.getState() == FLMediaPlayer.PlayerState.STARTED) {
            pausePlayback(pauseReason, false);
        } else if (mediaPlayer.getState() == FLMediaPlayer.PlayerState.PREPARED) {
            stopBuffering(pauseReason);
        } else {
            togglePlayback(pauseReason);
        }
    }

    /**
     * The player must exist before setStream, because the Runnable posted by startPreparing uses
     * mediaPlayer directly.
     */
    public final void playSong(Song song, String pauseReason) {

        if (mediaPlayer == null) {
            initPlayer();
        }

        setStream(song);

        startForegroundNotification(false, false);
    }

    /**
     * Plays a bare URL with no FeedItem; currentItem and currentSection are left untouched.
     */
    public void playStream(String url, String name, String artist, String pauseReason) {
        Song song = new Song(name, artist, url);
        playSong(song, pauseReason);
    }

    /**
     * Records an item without starting playback; currentSong becomes null when the item has no
     * playable audio URL.
     */
    public void setCurrentItem(FeedItem feedItem, Section section) {
        currentItem = feedItem;
        currentSection = section;
        currentSong = toSong(feedItem);
    }


    /**
     * Starts currentSong again from the beginning through playSong; does nothing when no song has
     * been set.
     */
    public final void replayLastItem(String pauseReason) {
        log.debug("Replaying last item");
        if (currentSong != null) {
            playSong(currentSong, pauseReason);
        }
    }

    /**
     * Passes flatten as false, so findAdjacentItem is allowed to wrap around the section.
     */
    public void skipTrack(boolean forward, String pauseReason) {
        playNextItem(forward, false, pauseReason);
    }

    /**
     * With a section, plays the adjacent audio item or, when there is none, pauses and leaves the
     * foreground; without a section, shuts the service down. The wrap argument is the inverse of
     * flatten, so onCompletion (flatten true) stops at the end of the list while skipTrack wraps.
     */
    public final void playNextItem(boolean forward, boolean flatten, String pauseReason) {
        log.trace("playNext Item %s - %s, currentSection %s", forward, flatten, currentSection != null ? currentSection.getId() : "null");
        FeedItem nextItem = null;
        if (currentSong != null) {
            setPauseReason(pauseReason);
        }
        if (currentSection != null) {
            nextItem = findAdjacentItem(currentSection, currentItem, forward, !flatten);
            log.info("found nextItem %s", nextItem);
            if (nextItem != null) {
                playItem(nextItem, currentSection, pauseReason);
            } else {
                // Leaves the paused player alive with the ten-minute shutdown pending rather than
                // tearing it down immediately.
                pauseAndStop("playbackFinished");
            }
        } else {
            setPauseReason("playbackFinished");
            stopPlayback();
        }
    }

    /**
     * A pause that also removes the foreground notification, so only the scheduled shutdown keeps
     * the player.
     */
    public void pauseAndStop(String reason) {
        pausePlayback(reason, true);
    }

    /**
     * A player still in PREPARED is handled as a stop while loading; otherwise it is paused, the
     * notification is refreshed or removed depending on stopService, and a shutdown is scheduled.
     * The reason is recorded even when there is no player.
     */
    public final void pausePlayback(String reason, boolean stopService) {
        setPauseReason(reason);
        FLMediaPlayer mp = mediaPlayer;
        if (mp == null) return;

        if (mp.getState() == FLMediaPlayer.PlayerState.PREPARED) {
            stopBuffering(reason);
        } else {
            mp.pause();
            if (stopService) {
                // Removing the foreground notification lets the system reclaim the service while
                // paused.
                stopForeground(true);
            } else {
                startForegroundNotification(false, false);
            }
            if (stopTask != null) {
                stopTask.cancel();
                stopTask = null;
            }
            // 600000 ms is ten minutes; if nothing resumes or plays before then, shutdownService
            // releases the player, focus and Wi-Fi lock.
            timer.schedule(stopTask = new TimerTask() {
                @Override
                public void run() {
                    shutdownService();
                }
            }, 600000L);
        }
    }

    public void resumeStream(String url, String title) {
        // Matching is by URL only: the same URL resumes the existing player, and any other URL
        // starts a new stream with no name or artist.
        if (currentSong != null && currentSong.url.equals(url)) {
            resumePlayback();
        } else {
            playStream(url, null, null, "resumeStream");
        }
    }

    /**
     * Cancels the pending shutdown and clears any buffering stop before starting; mediaPlayer is
     * not null-checked here, so it must exist.
     */
    public final void resumePlayback() {
        if (stopTask != null) {
            stopTask.cancel();
            stopTask = null;
        }

        synchronized (this) {
            if (buffering) {
                buffering = false;
            }
            // While a prepare is in flight, starting now would act on an unprepared player;
            // onPrepared calls resumePlayback itself once the current URL is ready.
            if (preparing) {
                return;
            }
        }
        mediaPlayer.start();
        startForegroundNotification(false, false);
    }

    /**
     * Marks the load as abandoned so a pending startPreparing returns early or onPrepared stops
     * instead of starting, releases the Wi-Fi lock, schedules the ten-minute shutdown and reports
     * the player as STOPPED.
     */
    public void stopBuffering(final String pauseReason) {
        log.debug("stop buffering");
        setPauseReason(pauseReason);
        synchronized (this) {
            // Returns before setting the flag when there is no player, so no later prepare is
            // affected.
            if (mediaPlayer == null) return;
            buffering = true;
        }
        if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
        if (stopTask != null) {
            stopTask.cancel();
            stopTask = null;
        }
        timer.schedule(stopTask = new TimerTask() {
            @Override
            public void run() {
                shutdownService();
            }
        }, 600000L);

        // With state STOPPED and buffering true, the notification task computes "not playing" and
        // updateRemoteControl maps STOPPED to a paused lock-screen state.
        mediaPlayer.setState(FLMediaPlayer.PlayerState.STOPPED);
        startForegroundNotification(false, false);
    }

    public final void stopPlayback() {
        stopMediaPlayer(false);
    }

    /**
     * With pause true the service stays, showing a notification with a ten-minute shutdown
     * (onPrepared uses this after a buffering stop); with pause false it shuts down at once.
     */
    public final void stopMediaPlayer(boolean pause) {
        log.debug("stopMediaPlayer");

        // stop() is called only on a player that is not idle and is currently playing.
        if (mediaPlayer != null && !mediaPlayer.isIdle() && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        if (wifiLock != null) {
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }

            wifiLock = null;
        }

        // The shutdown is rescheduled after the notification refresh so a paused player always has
        // exactly one pending stopTask.
        if (pause) {
            // pause
            if (stopTask != null) {
                stopTask.cancel();
                stopTask = null;
            }
            startForegroundNotification(false, false);
            timer.schedule(stopTask = new TimerTask() {
                @Override
                public void run() {
                    shutdownService();
                }
            }, 600000L);
        } else {
            shutdownService();
        }
    }

    /**
     * Tears down in order: foreground notification, pending shutdown, audio focus, Wi-Fi lock,
     * then the player, which is detached as an observer before release and set to null. It can run
     * on the Timer thread through stopTask and runs again from onDestroy.
     */
    public void shutdownService() {
        log.debug("stop service");
        stopForeground(true);
        if (stopTask != null) {
            stopTask.cancel();
            stopTask = null;
        }

        if (audioFocusHeld) {
            audioManager.abandonAudioFocus(this);
            audioFocusHeld = false;
        }

        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }

        if (mediaPlayer != null) {
            mediaPlayer.removeObserver(this);
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // The STOP_SERVICE payload describes the last item, or the last bare song, tagged "reset";
        // it is null when neither exists and is only built when someone is listening.
        if (observerProxy.countObservers() > 0) {
            FLAudioManager.AudioItem stopped = null;
            if (currentItem != null) {
                stopped = new FLAudioManager.AudioItem(currentItem, currentSection, "reset");
            } else if (currentSong != null) {
                stopped = new FLAudioManager.AudioItem(currentSong.url, currentSong.name, currentSong.artworkURL, "reset");
            }
            observerProxy.notifyObservers(MediaPlayerMessage.STOP_SERVICE, stopped);
        }

        // running is cleared after stopSelf, so it stays true until the rest of the teardown has
        // finished.
        stopSelf();
        running = false;
    }


    public final void setPauseReason(String pauseReason) {
        this.pauseReason = pauseReason;
    }

    public void removeObserver(Observer<MediaPlayerService, MediaPlayerMessage, Object> observer) {
        observerProxy.removeObserver(observer);
    }

    /**
     * More than one observer is still added; the check only logs a warning.
     */
    public void addObserver(Observer<MediaPlayerService, MediaPlayerMessage, Object> observer) {
        observerProxy.addObserver(observer);
        if (observerProxy.countObservers() > 1) {
            Log.main.warning("MediaPlayerService has more than 1 observers, this should not happen");
        }
    }

    /**
     * Cancels the pending shutdown and takes audio focus once; on refusal it reports PLAYER_ERROR
     * with null and returns false without touching currentSong. Otherwise it records the song and
     * starts one prepare. Example: song A is preparing when B is requested; B becomes currentSong,
     * no second prepare starts, and onPrepared sees A's URL differ from B's and prepares again for
     * B.
     */
    public final boolean setStream(Song song) {
        log.info("setStream %s", song.url);

        if (stopTask != null) {
            stopTask.cancel();
            stopTask = null;
        }

        if (!audioFocusHeld) {
            int focusStatus = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (focusStatus != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Log.main.notice("Did not receive audio focus, can't start playing. Result from focus request %s", focusStatus);
                observerProxy.notifyObservers(MediaPlayerMessage.PLAYER_ERROR, null);
                return false;
            }
            audioFocusHeld = true;
        }

        if (wifiLock != null && !wifiLock.isHeld()) {
            wifiLock.acquire();
        }

        synchronized (this) {
            currentSong = song;
            observerProxy.notifyObservers(MediaPlayerMessage.SONG_CHANGED, song);
            // A new song cancels an earlier stop-while-loading so the new prepare is not
            // abandoned.
            if (buffering) {
                buffering = false;
            }
            if (preparing) {
                log.debug("already preparing stream, returning");
                return true;
            } else {
                log.debug("set preparingStream to true");
                preparing = true;

                startPreparing();
                return true;
            }
        }
    }

    /**
     * Runs on the task thread: resets the player, sets the music stream, then either gives up
     * because stopBuffering ran in the meantime (clearing both flags) or sets the data source and
     * begins prepareAsync, whose completion arrives in onPrepared.
     */
    public final void startPreparing() {
        taskHandler.post(new Runnable() {
            @Override
            public void run() {
                mediaPlayer.resetState(false);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                // The URL is read when the Runnable runs, not when it is posted, so the latest
                // currentSong wins.
                final String mediaUrl = currentSong.url;
                synchronized (MediaPlayerService.this) {
                    if (buffering) {
                        buffering = false;
                        preparing = false;
                        return;
                    }
                }

                try {
                    mediaPlayer.setDataSource(mediaUrl);
                    mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    Log.main.logException(e);
                    // Any setup exception is passed to onError with 8800001, which onError treats
                    // like MEDIA_ERROR_UNKNOWN and resets the player.
                    onError(mediaPlayer, 8800001, 0);
                }
            }
        });
    }


    /**
     * Debounced refresh: a pending refresh is cancelled and a new one is scheduled on the timer
     * after 350 ms when silent, else immediately. Example: two silent calls 100 ms apart produce a
     * single notification. The built notification puts the service in the foreground and updates
     * the lock-screen controls with its artwork.
     */
    public final void startForegroundNotification(final boolean tickerText, final boolean silent) {
        if (mediaPlayer == null) return;

        if (notificationTask != null) {
            notificationTask.cancel();
            notificationTask = null;
        }
        timer.schedule(notificationTask = new TimerTask() {
            @Override
            public void run() {
                boolean mediaIsPlating;
                synchronized (MediaPlayerService.this) {
                    // The player may have been released by shutdownService between scheduling and
                    // running, so the task checks again under the lock.
                    if (mediaPlayer == null) return;
                    // Preparing and not buffering means a new song has been set but not yet prepared.
                    mediaIsPlating =
                            (preparing && !buffering) ||
                            mediaPlayer.getState() == FLMediaPlayer.PlayerState.STARTED ||
                            mediaPlayer.getState() == FLMediaPlayer.PlayerState.PREPARED;
                }
                final MediaPlayerNotification notification = new MediaPlayerNotification(tickerText, currentSong, mediaIsPlating);
                notification.buildNotification(getBaseContext()).subscribe(new ObserverAdapter<Notification>() {
                    @Override
                    public void onNext(Notification message) {
                        // Calling startForeground again with the same notification id replaces the
                        // shown notification instead of adding another.
                        startForeground(notification.getNotificationId(), message);
                        updateRemoteControl(currentSong, notification.artwork);
                    }
                });
            }
        }, silent ? 350 : 0);
    }

    /**
     * Drops a pending refresh; the notification already shown stays.
     */
    public void cancelNotificationTask() {
        if (notificationTask != null) {
            notificationTask.cancel();
            notificationTask = null;
        }
    }

    public void updateNotification(boolean updateTicker, boolean silent) {
        // Refreshes only while the player is prepared or playing; in other states the call does
        // nothing.
        if (mediaPlayer != null && (mediaPlayer.isPrepared() || mediaPlayer.isPlaying())) {
            startForegroundNotification(updateTicker, silent);
        }
    }

    /**
     * Returns 0 when no player exists.
     */
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Returns 0 when no player exists.
     */
    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    /**
     * Ignored when no player exists.
     */
    public void seekTo(int time) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(time);
        }
    }

    public FeedItem getCurrentItem() {
        return currentItem;
    }

    public Section getCurrentSection() {
        return currentSection;
    }

    public Song getCurrentSong() {
        return currentSong;
    }

    public boolean isActive() {
        // Also true while a prepare is in flight, which is why the notification pause action
        // chooses stopBuffering when this holds.
        return mediaPlayer != null && (mediaPlayer.isPrepared() || preparing);
    }

    public boolean isStarted() {
        return mediaPlayer != null && mediaPlayer.getState() == FLMediaPlayer.PlayerState.STARTED;
    }

    public boolean isPaused() {
        return mediaPlayer != null && mediaPlayer.isPaused();
    }

    /**
     * Finds the neighbouring playable item in the section, going forward or backward and wrapping
     * once around the ends when wrap is set. Example: for [A audio, B text, C audio] from C
     * forward with wrap, next jumps to 0 and A is returned; without wrap next becomes 3 and null
     * is returned.
     */
    public FeedItem findAdjacentItem(Section section, FeedItem currentItem, boolean forwardFind, boolean wrap) {
        List<FeedItem> looseItems = section.getItems();
        FeedItem nextItem = null;
        if (currentItem == null || looseItems == null)
            return nextItem;

        // If currentItem is not in the list the scan ends at size, the loop below never runs and
        // null is returned.
        int foundIndex = 0;
        while (foundIndex < looseItems.size() && !looseItems.get(foundIndex).equals(currentItem)) {
            foundIndex++;
        }

        if (foundIndex > -1) {
            int next = foundIndex;
            boolean stopFromWrap = false;
            boolean found = false;
            while (next >= 0 && next < looseItems.size() && !found) {
                // Jumping to the opposite end happens at most once; stopFromWrap then prevents a
                // second jump, so the search cannot loop forever.
                if (!stopFromWrap && forwardFind && wrap && next + 1 == looseItems.size()) {
                    next = 0;
                    stopFromWrap = true;
                } else if (!stopFromWrap && !forwardFind && wrap && next == 0) {
                    next = looseItems.size() - 1;
                    stopFromWrap = true;
                } else if (stopFromWrap && next == foundIndex) {
                    if (looseItems.get(next).isAudio() && looseItems.get(next).canAutoplay) {
                        return looseItems.get(next);
                    } else if (looseItems.get(next).inlineItems != null && looseItems.get(next).inlineItems.size() > 0 &&
                            looseItems.get(next).inlineItems.get(0).isAudio() && looseItems.get(next).inlineItems.get(0).canAutoplay) {
                        return looseItems.get(next);
                    } else {
                        return nextItem;
                    }
                } else if (forwardFind) {
                    next++;
                } else {
                    next--;
                }

                // Without wrap, stepping past either end ends the search with null.
                if (next < 0 || next >= looseItems.size()) return nextItem;

                log.trace("trying to find %s item %s - %s - %s", forwardFind ? "next" : "previous", next, looseItems.get(next));

                // simple case
                if (looseItems.get(next).isAudio() && looseItems.get(next).canAutoplay) {
                    nextItem = looseItems.get(next);
                    found = true;
                    continue;
                }

                // An item also qualifies when its first inline item is audio and the outer item's
                // canAutoplay is set.
                if (looseItems.get(next).inlineItems != null && looseItems.get(next).inlineItems.size() > 0) {
                    if (looseItems.get(next).inlineItems.get(0).isAudio() && looseItems.get(next).canAutoplay) {
                        nextItem = looseItems.get(next);
                        found = true;
                    }
                }
            }
        }
        return nextItem;
    }

    /**
     * Registers this service for errors, info, preparation, completion and state changes, and asks
     * the player to hold a partial wake lock so the CPU keeps running while audio plays with the
     * screen off.
     */
    public final void initPlayer() {
        log.debug("initializing player");
        mediaPlayer = new FLMediaPlayer();

        // Set the listeners.
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.addObserver(this);

        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
    }

    @Override
    public void onChanged(FLMediaPlayer mediaPlayer, FLMediaPlayer.PlayerState state, Object extra) {
        FLAudioManager.log.info("notified in MediaPlayerService %s", state);
        observerProxy.notifyObservers(MediaPlayerMessage.PLAYERSTATE_CHANGED, state);
        // The error state comes from the player's error listener, which calls onError itself.
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                log.debug("AUDIOFOCUS_GAIN");
                if (mediaPlayer == null) {
                    if (currentSong != null) {
                        if (currentItem != null) {
                            playItem(currentItem, currentSection, "audioFocusGain");
                        } else if (currentSong != null) {
                            playSong(currentSong, "audioFocusGain");
                        }
                        return;
                    }
                }

                // With no player and no remembered song there is nothing to resume, so the service
                // is shut down.
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(1.0f, 1.0f);
                    if (!mediaPlayer.isPlaying()) {
                        resumeAfterFocusGain();
                    }
                } else {
                    stopPlayback();
                }

                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time
                log.debug("AUDIOFOCUS_LOSS");
                setPauseReason("audioFocusLost");
                // stopPlayback ends in shutdownService, which also abandons focus and releases the
                // player.
                stopPlayback();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time
                log.debug("AUDIOFOCUS_LOSS_TRANSIENT");
                if (mediaPlayer.isPlaying()) {
                    pausePlayback("audioFocusLost", false);
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                log.debug("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                // Lost focus for a short time, but its ok to keep playing at an attenuated level
                if (mediaPlayer.isPlaying())
                    mediaPlayer.setVolume(0.1f, 0.1f); // set volume to 10%
                break;
        }
    }

    /**
     * Only a pause caused by focus loss is undone when focus returns; a pause from a button
     * records a different reason, such as "mediaButtonPause", and stays paused.
     */
    public final void resumeAfterFocusGain() {
        if (pauseReason != null && pauseReason.equals("audioFocusLost")) {
            togglePlayback("audioFocusGain");
        }
    }

    /**
     * Resumes a prepared or paused player; any other case, including after shutdownService
     * released the player, replays currentSong from the start.
     */
    public void togglePlayback(String pauseReason) {
        if (mediaPlayer != null && (mediaPlayer.isPrepared() || mediaPlayer.isPaused())) {
            // Resume playback
            if (this.pauseReason == null)
                setPauseReason(pauseReason);
            resumePlayback();
        } else {
            // Replay last item
            replayLastItem(pauseReason);
        }
    }

    @Override
    public IBinder onBind(@NonNull Intent intent) {
        log.info("MediaPlayerService has been bound by intent %s", intent);
        if (binder == null) {
            binder = new MediaPlayerServiceBinder(this);
        }
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        log.info("MediaPlayerService has been unbound by intent %s", intent);
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        log.debug("onCreate called");
        super.onCreate();

        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        mediaButtonReceiver = new ComponentName(this, MusicIntentReceiver.class);
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        if (wm != null) {
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mediaplayerservice-wifilock");
        }
    }

    @Override
    public void onDestroy() {
        log.debug("MediaPlayerService being destroyed");
        running = false;
        shutdownService();
        if (notificationTask != null) {
            notificationTask.cancel();
            notificationTask = null;
        }
        // A cancelled Timer rejects further schedule calls, so no notification or shutdown task
        // can be queued after this.
        timer.cancel();
        if (binder != null) {
            binder.detach();
            binder = null;
        }
        observerProxy.removeAllObservers();
        // Pending startPreparing Runnables are dropped before the looper quits so none run on a
        // dying player.
        taskHandler.removeCallbacksAndMessages(null);
        taskHandler.getLooper().quit();
        taskThread.quit();
        taskHandler = null;
        taskThread = null;
        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        if (remoteClient != null) {
            audioManager.unregisterRemoteControlClient(remoteClient);
        }
        super.onDestroy();

        log.debug("okay done destroying");
    }

    @Override
    public int onStartCommand(@NonNull Intent intent, int flags, int startId) {
        running = true;

        log.trace("onStartCommand called %s - %s - %s", intent, flags, startId);

        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null && currentSection != null) {
                switch (extras.getInt("audio_action")) {
                    case 1003:
                        log.debug("remote button AUDIO_ACTION_PREVIOUS");
                        skipTrack(false, "remoteSkipBackButton");
                        break;
                    case 1001:
                        log.debug("remote button AUDIO_ACTION_PAUSE");
                        // While preparing, a pause abandons the load; otherwise it pauses and
                        // keeps the notification.
                        if (isActive()) {
                            stopBuffering("remotePauseButton");
                        } else {
                            pausePlayback("remotePauseButton", false);
                        }
                        break;
                    case 1004:
                        log.debug("remote button AUDIO_ACTION_PLAY");
                        togglePlayback("remotePlayButton");
                        break;
                    case 1002:
                        log.debug("remote button AUDIO_ACTION_NEXT");
                        skipTrack(true, "remoteSkipForwardButton");
                        break;
                    case 1005:
                        log.debug("remote button AUDIO_ACTION_REMOVE");
                        stopPlayback();
                        break;
                    case 1006:
                        // Opens ShareActivity in a new task with the item's source URL and section
                        // and partner ids, then closes the notification shade with
                        // ACTION_CLOSE_SYSTEM_DIALOGS.
                        Intent share = new Intent(this, ShareActivity.class);
                        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        share.putExtra(Intent.EXTRA_TEXT, currentItem.getSourceURL());

                        if (currentSection != null) {
                            share.putExtra("extra_section_id", currentSection.getSectionId());
                        }
                        share.putExtra("flipboard.extra.navigating.from", "notification");
                        share.putExtra("flipboard.extra.magazine.share.item.section.id", currentItem.sectionID);
                        share.putExtra("flipboard.extra.magazine.share.item.partner.id", currentItem.partnerID);
                        startActivity(share);
                        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                        break;
                }
            }
        }

        return START_STICKY; // run until explicitly stopped.
    }

    /**
     * Lazily creates and registers a RemoteControlClient whose media buttons go to
     * MusicIntentReceiver, then pushes playback state, transport flags and metadata. PAUSED and
     * STOPPED map to paused and every other state to playing, so a player still preparing shows as
     * playing.
     */
    public void updateRemoteControl(Song song, Bitmap currentBigImage) {
        // Pushes playback state and metadata to the RemoteControlClient for the lock screen controls
        if (mediaPlayer == null) {
            return;
        }

        if (remoteClient == null) {
            Intent buttonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            buttonIntent.setComponent(mediaButtonReceiver);
            // FLAG_CANCEL_CURRENT replaces any existing PendingIntent for the same broadcast.
            PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, buttonIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            remoteClient = new RemoteControlClient(mediaPendingIntent);
            audioManager.registerRemoteControlClient(remoteClient);
        }

        int playerState = RemoteControlClient.PLAYSTATE_PLAYING;
        switch (mediaPlayer.getState()) {
            case PAUSED:
            case STOPPED:
                playerState = RemoteControlClient.PLAYSTATE_PAUSED;
                break;
            default:
                break;
        }
        remoteClient.setPlaybackState(playerState);
        remoteClient.setTransportControlFlags(
                RemoteControlClient.FLAG_KEY_MEDIA_NEXT |
                        RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                        RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                        RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
                        RemoteControlClient.FLAG_KEY_MEDIA_STOP);
        // editMetadata(true) starts from empty metadata, so values from the previous song are not
        // carried over.
        RemoteControlClient.MetadataEditor editor = remoteClient.editMetadata(true);
        editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, song.artist);
        editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, song.name);
        editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, currentBigImage);
        editor.apply();
    }

    /*
    * OnCompletionListener
    */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Auto-advances forward with flatten true, so playback stops at the end of the section
        // instead of wrapping.
        playNextItem(true, true, "autoPlayAfterPlaybackFinished");
    }

    /*
     * OnErrorListener
     */
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        // Clears preparing, reports PLAYER_ERROR with the extra code, stops on
        // MEDIA_ERROR_SERVER_DIED, resets on MEDIA_ERROR_UNKNOWN or the internal 8800001, then
        // refreshes the notification and schedules the ten-minute shutdown. Returning false makes
        // MediaPlayer call onCompletion next, which auto-advances to the following item.
        boolean handleError = false;
        setPauseReason("reset");
        synchronized (this) {
            if (preparing) {
                preparing = false;
            }
        }

        observerProxy.notifyObservers(MediaPlayerMessage.PLAYER_ERROR, extra);

        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                log.detail("onError MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK %s - %s", what, extra);
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                log.detail("onError MEDIA_ERROR_SERVER_DIED %s - %s", what, extra);
                handleError = true;
                stopPlayback();
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
            case 8800001: // preparing the stream failed
                log.detail("onError MEDIA_ERROR_UNKNOWN %s - %s", what, extra);
                handleError = true;
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                }
                break;
        }

        // The foreground is dropped before the refresh; if stopPlayback already released the
        // player, the refresh returns early and no notification is shown.
        stopForeground(true);
        startForegroundNotification(false, false);

        if (stopTask != null) {
            stopTask.cancel();
            stopTask = null;
        }
        timer.schedule(stopTask = new TimerTask() {
            @Override
            public void run() {
                shutdownService();
            }
        }, 600000L);

        return handleError;
    }

    /*
     * OnPreparedListener
     */
    @Override
    public void onPrepared(@NonNull MediaPlayer player) {
        // Runs under the lock shared with the task thread: a buffering stop pauses with the
        // notification kept, a missing data source shuts down, a URL matching currentSong starts
        // playback, and any other URL means the song changed while preparing, so preparation
        // restarts for the new currentSong.
        synchronized (this) {
            log.detail("prepared - %s - %s", currentSong.url, mediaPlayer.getDataSourceUrl());
            preparing = false;
            if (buffering) {
                buffering = false;
                stopMediaPlayer(true);
            } else if (mediaPlayer.getDataSourceUrl() == null) {
                stopPlayback();
            } else if (mediaPlayer.getDataSourceUrl() != null && currentSong.url.equals(mediaPlayer.getDataSourceUrl())) {
                resumePlayback();
            } else {
                preparing = true;
                startPreparing();
            }
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                log.detail("onInfo MEDIA_INFO_UNKNOWN - %s - %s", what, extra);
                break;
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                log.detail("onInfo MEDIA_INFO_BAD_INTERLEAVING - %s - %s", what, extra);
                // The media framework has detected that the streaming medium has not interleaved the audio and video properly.
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                log.detail("onInfo MEDIA_INFO_NOT_SEEKABLE - %s - %s", what, extra);
                // This indicates that the media framework has detected that the media is not seekable (e.g. live stream)
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                log.detail("onInfo MEDIA_INFO_BUFFERING_START - %s - %s", what, extra);
                // At the start for HTTP playback
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                log.detail("onInfo MEDIA_INFO_BUFFERING_END - %s - %s", what, extra);
                // At the end for HTTP playback
                break;
            case 703:
                log.detail("onInfo MEDIA_INFO_NETWORK_BANDWIDTH - %s - %s", what, extra);
                // The media framework has detected that the streaming has default bandwidth information to support the current playback.
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                log.detail("onInfo MEDIA_INFO_METADATA_UPDATE - %s - %s", what, extra);
                break;
            default:
                log.detail("onInfo DEFAULT - %s - %s", what, extra);
                break;
        }
        return false;
    }

    /**
     * Receives headphone unplug and media button broadcasts and forwards them to the running
     * service through instance.
     */
    public static class MusicIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(@NonNull Context context, @NonNull Intent intent) {
            log.trace("intent received %s - %s - %s", intent, intent.getExtras(), intent.getAction());
            // stop audio service in response to headphones removed
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                // Unplugging headphones pauses and drops the foreground notification instead of
                // letting audio continue on the speaker.
                if (instance != null) {
                    instance.pauseAndStop("audioBecomingNoisy");
                }
            }

            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()) && instance != null) {
                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                log.info("key event %s", event);

                // only react to key up events
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                            log.debug("media button KEYCODE_HEADSETHOOK");
                            instance.playPauseToggle("headSetHook");
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            log.debug("media button KEYCODE_MEDIA_PLAY_PAUSE");
                            instance.playPauseToggle("mediaButtonPlayPause");
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            log.debug("media button KEYCODE_MEDIA_PAUSE");
                            instance.pauseAndStop("mediaButtonPause");
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            log.debug("media button KEYCODE_MEDIA_PLAY");
                            instance.togglePlayback("mediaButtonPlay");
                            break;
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            log.debug("media button KEYCODE_MEDIA_STOP");
                            instance.pauseAndStop("mediaButtonStop");
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            log.debug("media button KEYCODE_MEDIA_NEXT");
                            instance.skipTrack(true, "mediaButtonNext");
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            log.debug("media button KEYCODE_MEDIA_PREVIOUS");
                            instance.skipTrack(false, "mediaButtonPrevious");
                            break;
                    }
                }
            }
        }
    }

    /**
     * Events sent to observers: PLAYERSTATE_CHANGED carries the new state, PLAYER_ERROR carries
     * the error extra or null when focus is refused, SONG_CHANGED carries the Song, and
     * STOP_SERVICE carries an AudioItem or null.
     */
    public enum MediaPlayerMessage {
        PLAYERSTATE_CHANGED,
        PLAYER_ERROR,
        SONG_CHANGED,
        STOP_SERVICE
    }
}
