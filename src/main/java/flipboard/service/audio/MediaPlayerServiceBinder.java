package flipboard.service.audio;

import android.os.Binder;

/** What binding to MediaPlayerService gives: the running service itself. */
public class MediaPlayerServiceBinder extends Binder {
    private final MediaPlayerService service;

    public MediaPlayerServiceBinder(MediaPlayerService service) {
        this.service = service;
    }

    public MediaPlayerService getService() {
        return service;
    }
}
