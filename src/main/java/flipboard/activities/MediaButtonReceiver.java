/*
 * Receives media button broadcasts and logs which media key was pressed. Only ACTION_MEDIA_BUTTON
 * intents are examined, and only while MediaPlayerService has a live instance. All output goes to
 * the default Log, and no playback call is made here.
 */
package flipboard.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import flipboard.service.audio.MediaPlayerService;
import flipboard.util.Log;

public class MediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        Log log = Log.defaultLog;
        // Every received intent is logged before filtering, so unrelated actions still leave a
        // trace.
        log.infof("intent received %s", intent);
        String intentAction = intent.getAction();
        if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction) && MediaPlayerService.instance != null) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // The key event comes from EXTRA_KEY_EVENT. Play/pause, stop, next, previous, pause
            // and play each log their own name, and other key codes are ignored.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    log.info("media button KEYCODE_MEDIA_PLAY_PAUSE");
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    log.info("media button KEYCODE_MEDIA_STOP");
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    log.info("media button KEYCODE_MEDIA_NEXT");
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    log.info("media button KEYCODE_MEDIA_PREVIOUS");
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    log.info("media button KEYCODE_MEDIA_PAUSE");
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    log.info("media button KEYCODE_MEDIA_PLAY");
                    break;
                default:
                    break;
            }
        }
    }
}
