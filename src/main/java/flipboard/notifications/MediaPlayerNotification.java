/*
 * Builds the audio player notification with id 3, using custom small and expanded layouts that
 * show artwork, song title and artist, plus buttons that send commands to MediaPlayerService.
 * createNotification loads the song's artwork and falls back to a bundled default image on error,
 * timeout or a missing URL, then maps the bitmap into the finished notification. Each button is a
 * service PendingIntent carrying an audio_action code, and the play/pause button sends pause while
 * playing and play otherwise. Tapping the body opens AudioPlayerActivity.
 */
package flipboard.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import flipboard.activities.AudioPlayerActivity;
import flipboard.cn.R;
import flipboard.service.FlipboardManager;
import flipboard.service.audio.MediaPlayerService;
import flipboard.service.audio.Song;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.util.Load;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

public class MediaPlayerNotification extends FLNotification {
    /**
     * Holds the small scaled artwork from the latest build; it stays null until a build's map step
     * has run.
     */
    public Bitmap artwork;
    public Song song;
    /**
     * Chooses the pause or play action, icon and content description for the middle button.
     */
    public boolean playing;
    /**
     * When false, the notification gets no ticker text.
     */
    public boolean showTicker;

    public MediaPlayerNotification(boolean showTicker, Song song, boolean playing) {
        super(3);
        this.showTicker = showTicker;
        this.song = song;
        this.playing = playing;
    }

    @Override
    public Intent createContentIntent(Context context) {
        Intent startAudioPlayer = new Intent(context, AudioPlayerActivity.class);
        startAudioPlayer.putExtra("extra_notification_id", getNotificationId());
        return startAudioPlayer;
    }

    @Override
    public Observable<Notification> createNotification(final Context context) {
        // Logs whether building started on the main thread, or null when the manager is not yet
        // set.
        log.info("buildAndStartNOtification running on UI Thread ? %s", FlipboardManager.instance == null ? null : FlipboardManager.instance.isMainThread());
        // Request code 0 is fixed, so FLAG_CANCEL_CURRENT replaces the previous player
        // PendingIntent on each rebuild.
        final PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                createContentIntent(context),
                PendingIntent.FLAG_CANCEL_CURRENT);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // Example: artist A and title B give "A - B"; without an artist, only the title is used.
        final String title = song.artist != null ? song.artist + " - " + song.title : song.title;

        // These are the artwork edge lengths for the small and expanded views, computed from 70
        // and 125 through dpToPx.
        final int smallImageSize = AndroidUtil.dpToPx(context, 70);
        final int bigImageSize = AndroidUtil.dpToPx(context, 125);

        // Artwork is fetched once at the large size with a 5-second limit, and any failure yields
        // the bundled default, so the map step gets an image instead of an error.
        Observable<Bitmap> bitmapObervable = (song.artworkURL != null) ?
                Load.with(context).load(song.artworkURL)
                        .fetchBitmap(bigImageSize, bigImageSize)
                        .timeout(5, TimeUnit.SECONDS)
                        .onErrorReturn(new Func1<Throwable, Bitmap>() {
                            @Override
                            public Bitmap call(Throwable throwable) {
                                return BitmapFactory.decodeResource(context.getResources(), R.drawable.audio_album_artwork_default);
                            }
                        }) :
                Observable
                        .just(BitmapFactory.decodeResource(context.getResources(), R.drawable.audio_album_artwork_default));

        return bitmapObervable
                .map(new Func1<Bitmap, Notification>() {
                    @Override
                    public Notification call(Bitmap bitmap) {
                        builder.setContentIntent(pendingIntent);
                        builder.setSmallIcon(R.drawable.flipboard_status_bar);
                        builder.setColor(context.getResources().getColor(R.color.brand_red));

                        // The timestamp is the build time, so each rebuild moves it forward.
                        builder.setWhen(System.currentTimeMillis());

                        if (showTicker) {
                            builder.setTicker(title);
                        }

                        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
                        // Example: title "A - B" with description "Live set" gives "A - B", a
                        // blank line, then "Live set"; a null or empty description leaves only the
                        // title.
                        style.bigText((song.description != null && song.description.length() > 0) ? Format.format("%s\n\n%s", title, song.description) : title);

                        // Each command gets its own request code, from 62234 to 62239, because the
                        // intents differ only in extras and would otherwise resolve to one shared
                        // PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras in place, and
                        // audio_action tells the service which command was pressed.
                        Intent pauseIntent = new Intent(context, MediaPlayerService.class);
                        pauseIntent.putExtra("audio_action", 1001);
                        PendingIntent pausePendingIntent = PendingIntent
                                .getService(context, 62234, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        Intent playIntent = new Intent(context, MediaPlayerService.class);
                        playIntent.putExtra("audio_action", 1004);
                        PendingIntent playPendingIntent = PendingIntent
                                .getService(context, 62237, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        Intent nextIntent = new Intent(context, MediaPlayerService.class);
                        nextIntent.putExtra("audio_action", 1002);
                        PendingIntent nextPendingIntent = PendingIntent
                                .getService(context, 62235, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        Intent prevIntent = new Intent(context, MediaPlayerService.class);
                        prevIntent.putExtra("audio_action", 1003);
                        PendingIntent prevPendingIntent = PendingIntent
                                .getService(context, 62236, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        Intent stopIntent = new Intent(context, MediaPlayerService.class);
                        stopIntent.putExtra("audio_action", 1005);
                        PendingIntent stopPendingIntent = PendingIntent
                                .getService(context, 62238, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        Intent specialIntent = new Intent(context, MediaPlayerService.class);
                        specialIntent.putExtra("audio_action", 1006);
                        PendingIntent specialPendingIntent = PendingIntent
                                .getService(context, 62239, specialIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        // The small layout becomes the standard content view and the large one
                        // becomes the expanded view.
                        RemoteViews audioPlayerSmallView = new RemoteViews(
                                context.getPackageName(),
                                R.layout.music_controls_notification_small
                        );
                        RemoteViews audioPlayerLargeView = new RemoteViews(
                                context.getPackageName(),
                                R.layout.music_controls_notification
                        );

                        // Both sizes are scaled from the one fetched bitmap without filtering, and
                        // the small copy is also kept in artwork.
                        artwork = Bitmap.createScaledBitmap(bitmap, smallImageSize, smallImageSize, false);
                        audioPlayerSmallView.setImageViewBitmap(R.id.image, artwork);
                        audioPlayerLargeView.setImageViewBitmap(R.id.image, Bitmap.createScaledBitmap(bitmap, bigImageSize, bigImageSize, false));

                        // Both views get the same text and button wiring, and a null title or
                        // artist shows as empty text.
                        for (RemoteViews audioPlayerView : new RemoteViews[]{audioPlayerSmallView, audioPlayerLargeView}) {
                            audioPlayerView.setTextViewText(R.id.title, song.title != null ? song.title : "");
                            audioPlayerView.setTextViewText(R.id.content, song.artist != null ? song.artist : "");

                            // Setup the click intent to stop the audio player
                            audioPlayerView.setOnClickPendingIntent(R.id.close, stopPendingIntent);
                            audioPlayerView.setOnClickPendingIntent(R.id.notification_button_previous, prevPendingIntent);
                            audioPlayerView.setOnClickPendingIntent(R.id.notification_button_play_pause, playing ? pausePendingIntent : playPendingIntent);
                            audioPlayerView.setImageViewResource(R.id.notification_button_play_pause, playing ? R.drawable.audio_pause : R.drawable.audio_play_arrow);
                            audioPlayerView.setOnClickPendingIntent(R.id.notification_button_next, nextPendingIntent);
                            audioPlayerView.setOnClickPendingIntent(R.id.notification_button_special, specialPendingIntent);
                            audioPlayerView.setContentDescription(R.id.notification_button_play_pause,
                                    context.getString(playing ? R.string.pause_button : R.string.play_button));
                        }

                        builder.setContent(audioPlayerSmallView);

                        Notification notification = builder.build();
                        // The expanded layout is set on the built Notification directly, after
                        // build, through bigContentView.
                        notification.bigContentView = audioPlayerLargeView;

                        return notification;
                    }
                });
    }
}
