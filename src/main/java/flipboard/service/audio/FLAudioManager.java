/*
 * Commands wait in a single pending slot until the service is bound. withService runs a command at
 * once while connected; otherwise it stores the command, replacing any earlier one, and starts a
 * bind. onServiceConnected then runs it. Messages from the service arrive in onChanged, which
 * forwards three of them and treats STOP_SERVICE as the end of the binding. The now-playing item
 * and section set by the screens are held here and take precedence over the service's own. While
 * unbound, queries return null, false or 0, and pause, stop, seek and skip do nothing.
 */
package flipboard.service.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.Observable;
import flipboard.toolbox.Observer;
import flipboard.util.Log;

/**
 * The app's side of audio playback. Commands go to MediaPlayerService, which it starts and binds
 * on first use; what the service reports reaches this manager's observers as AudioMessages.
 */
public class FLAudioManager extends Observable<FLAudioManager, FLAudioManager.AudioMessage, Object>
        implements Observer<MediaPlayerService, MediaPlayerService.MediaPlayerMessage, Object> {

    public static final Log log = Log.getLog("audio");
    /** The manager made by FlipboardManager.getAudioManager, once there is one. */
    public static FLAudioManager instance;

    public enum AudioState {
        NOT_PLAYING, BUFFERING, PLAYING
    }

    /**
     * The first three values mirror the service's messages. The others are raised here:
     * AUDIO_BECAME_ACTIVE on connect, AUDIO_BECAME_INACTIVE when the service stops itself, and
     * MEDIAPLAYERSERVICE_UNREACHABLE on an unexpected disconnect or a failed bind.
     */
    public enum AudioMessage {
        PLAYERSTATE_CHANGED, PLAYER_ERROR, SONG_CHANGED, AUDIO_BECAME_ACTIVE, AUDIO_BECAME_INACTIVE,
        MEDIAPLAYERSERVICE_UNREACHABLE
    }

    /** What was playing: an item of a section, or a plain stream; reason says why it is kept. */
    public static class AudioItem {
        public final FeedItem item;
        public final Section section;
        public final String url;
        public final String name;
        public final String artworkURL;
        public final String reason;

        /**
         * url and name are taken from the item and are null when the item is null; artworkURL is
         * always null for item-based entries.
         */
        public AudioItem(FeedItem item, Section section, String reason) {
            this.item = item;
            this.section = section;
            this.url = item != null ? item.audioURL : null;
            this.name = item != null ? item.title : null;
            this.artworkURL = null;
            this.reason = reason;
        }

        public AudioItem(String url, String name, String artworkURL, String reason) {
            this.item = null;
            this.section = null;
            this.url = url;
            this.name = name;
            this.artworkURL = artworkURL;
            this.reason = reason;
        }
    }

    /** An item can be played when it, or its first inline item, has an audio URL. */
    public static boolean isAudioItem(FeedItem item) {
        if (item == null) {
            return false;
        }
        if (item.audioURL != null) {
            return true;
        }
        // Only the first inline item is examined. An item without audioURL whose first inline item
        // has one counts; one where only the second inline item has one does not.
        return item.items != null && !item.items.isEmpty() && item.items.get(0) != null && item.items.get(0).audioURL != null;
    }

    private final Context context;
    private MediaPlayerService service;
    /**
     * The binding flag is true from bindService until connection, disconnection or a failed bind,
     * so repeated calls do not start a second bind.
     */
    private boolean binding;
    /**
     * Only the latest command survives until the connection is made. For example, playItem
     * followed by play(reason) before the bind completes runs only togglePlayback.
     */
    private Runnable pendingCommand;
    private FeedItem nowPlayingItem;
    private Section nowPlayingSection;
    /** What the service was playing when it stopped itself. */
    public AudioItem lastStopped;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The service is stored and observed, and observers hear AUDIO_BECAME_ACTIVE, before
            // the queued command runs. The slot is emptied before the run, so the command finds
            // service set and nothing is queued twice.
            binding = false;
            service = ((MediaPlayerServiceBinder) binder).getService();
            service.addObserver(FLAudioManager.this);
            notifyObservers(AudioMessage.AUDIO_BECAME_ACTIVE, null);
            Runnable command = pendingCommand;
            pendingCommand = null;
            if (command != null) {
                command.run();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // An unexpected disconnect drops the service reference and reports it unreachable; the
            // next withService call binds again.
            disconnected(AudioMessage.MEDIAPLAYERSERVICE_UNREACHABLE);
        }
    };

    public FLAudioManager(Context context) {
        // The application context is kept because this manager starts, binds and unbinds the
        // service for its whole life, independent of any one screen.
        this.context = context.getApplicationContext();
        instance = this;
    }

    /** Runs the command on the service, starting and binding it first when needed. */
    private void withService(Runnable command) {
        if (service != null) {
            command.run();
            return;
        }
        pendingCommand = command;
        if (!binding) {
            binding = true;
            Intent intent = new Intent(context, MediaPlayerService.class);
            // The service is started as well as bound, so it keeps running on its own when this
            // manager unbinds.
            context.startService(intent);
            // If bindService refuses, the queued command is dropped and observers hear
            // MEDIAPLAYERSERVICE_UNREACHABLE instead.
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                binding = false;
                pendingCommand = null;
                notifyObservers(AudioMessage.MEDIAPLAYERSERVICE_UNREACHABLE, null);
            }
        }
    }

    private void disconnected(AudioMessage message) {
        // Removing the observer first stops a dropped service from reaching this manager; the
        // binding flag is cleared so the next command binds anew.
        if (service != null) {
            service.removeObserver(this);
            service = null;
        }
        binding = false;
        notifyObservers(message, null);
    }

    @Override
    public void onChanged(MediaPlayerService source, MediaPlayerService.MediaPlayerMessage message, Object data) {
        switch (message) {
            case PLAYERSTATE_CHANGED:
                notifyObservers(AudioMessage.PLAYERSTATE_CHANGED, data);
                break;
            case PLAYER_ERROR:
                notifyObservers(AudioMessage.PLAYER_ERROR, data);
                break;
            case SONG_CHANGED:
                notifyObservers(AudioMessage.SONG_CHANGED, data);
                break;
            case STOP_SERVICE:
                // Data that is not an AudioItem clears lastStopped to null.
                lastStopped = data instanceof AudioItem ? (AudioItem) data : null;
                try {
                    // unbindService throws IllegalArgumentException when there is no binding, and
                    // that case is ignored so the cleanup below still runs.
                    context.unbindService(connection);
                } catch (IllegalArgumentException e) {
                    // not bound
                }
                disconnected(AudioMessage.AUDIO_BECAME_INACTIVE);
                break;
        }
    }

    public boolean isConnected() {
        return service != null;
    }

    /** A song is loaded: preparing, prepared, playing or paused. */
    public boolean isActive() {
        return service != null && (service.isActive() || service.isStarted() || service.isPaused());
    }

    public boolean isPlaying() {
        return service != null && service.isStarted();
    }

    public boolean isPaused() {
        return service != null && service.isPaused();
    }

    public boolean isBuffering() {
        return service != null && service.buffering;
    }

    public FeedItem getCurrentItem() {
        return service != null ? service.getCurrentItem() : null;
    }

    public Song getCurrentSong() {
        return service != null ? service.getCurrentSong() : null;
    }

    /** The item shown as now playing (set by the screens), else the service's current item. */
    public FeedItem getFeedItem() {
        // playItem and setNowPlaying fill nowPlayingItem, and playStream clears it, so after a
        // stream the service's item is reported.
        return nowPlayingItem != null ? nowPlayingItem : getCurrentItem();
    }

    public Section getSection() {
        return nowPlayingSection != null ? nowPlayingSection : service != null ? service.getCurrentSection() : null;
    }

    public void setNowPlaying(FeedItem item, Section section) {
        nowPlayingItem = item;
        nowPlayingSection = section;
        if (service != null) {
            // While unbound the pair is kept only here; getFeedItem and getSection still return
            // it.
            service.setCurrentItem(item, section);
        }
    }

    public int getDuration() {
        return service != null ? service.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return service != null ? service.getCurrentPosition() : 0;
    }

    public void seekTo(int time) {
        if (service != null) {
            service.seekTo(time);
        }
    }

    public void playItem(FeedItem item, Section section, String reason) {
        nowPlayingItem = item;
        nowPlayingSection = section;
        // The now-playing pair is recorded before the service is reached, so getFeedItem reports
        // the item even while the bind is pending.
        withService(() -> service.playItem(item, section, reason));
    }

    public void play(FeedItem item, Section section, String reason) {
        playItem(item, section, reason);
    }

    /** Resumes what was playing, or replays the last item. */
    public void play(String reason) {
        // Unlike pause and stop, this goes through withService and so can start and bind the
        // service.
        withService(() -> service.togglePlayback(reason));
    }

    public void playStream(String url, String title, String artist, String reason) {
        nowPlayingItem = null;
        nowPlayingSection = null;
        withService(() -> service.playStream(url, title, artist, reason));
    }

    public void resume(String url, String reason) {
        // Both calls share one command, so the pause reason is set before resumeStream runs, even
        // when the command waits for the bind.
        withService(() -> {
            service.setPauseReason(reason);
            service.resumeStream(url, null);
        });
    }

    public void pause(String reason) {
        // pause, stop, next and previous never start the service; they do nothing while it is
        // unbound.
        if (service != null) {
            service.pausePlayback(reason, false);
        }
    }

    /** Stops buffering or playback. */
    public void stop(String reason) {
        if (service != null) {
            service.stopBuffering(reason);
        }
    }

    public void next() {
        if (service != null) {
            service.skipTrack(true, "next");
        }
    }

    public void previous() {
        if (service != null) {
            service.skipTrack(false, "previous");
        }
    }

    /** Nothing plays on when the app goes to the background with the player only paused. */
    public void onAppBackground() {
        // Only a paused player is stopped here; a playing one keeps going when the app goes to the
        // background.
        if (service != null && isPaused()) {
            service.pauseAndStop("appBackground");
        }
    }
}
