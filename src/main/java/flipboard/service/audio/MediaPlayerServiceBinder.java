package flipboard.service.audio;

import android.os.Binder;

/** What binding to MediaPlayerService gives: the running service itself. */
public class MediaPlayerServiceBinder extends Binder {
    private MediaPlayerService service;

    public MediaPlayerServiceBinder(MediaPlayerService service) {
        this.service = service;
    }

    public MediaPlayerService getService() {
        return service;
    }

    /** Lets go of the service once it is destroyed, so a client still holding the binder does not keep it. */
    public void detach() {
        service = null;
    }
}
