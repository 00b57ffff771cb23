package flipboard.service;

import java.io.IOException;

/**
 * Loads one remote config file (services.json, config.json, ...) through the manager's watched
 * files and lets a caller wait until it has loaded or failed. Callers wait and notify on the
 * loader's own monitor.
 */
public class ConfigLoader implements RemoteWatchedFile.Observer {
    public final String fileName;
    private final RemoteWatchedFile.Observer observer;
    private volatile boolean done;

    public ConfigLoader(String fileName, RemoteWatchedFile.Observer observer) {
        this.fileName = fileName;
        this.observer = observer;
    }

    public void start() {
        FlipboardManager.instance.watchFile(fileName, this);
    }

    public boolean isDone() {
        return done;
    }

    /** Returns when the file is done, after the timeout, or when woken with notifyAll. */
    public synchronized void waitFor(long timeout) throws InterruptedException {
        if (!done) {
            wait(timeout);
        }
    }

    private synchronized void finish() {
        done = true;
        notifyAll();
    }

    @Override
    public void onData(String url, byte[] data, boolean br) throws IOException {
        try {
            if (observer != null) {
                observer.onData(url, data, br);
            }
        } finally {
            finish();
        }
    }

    @Override
    public void notifyFailure(String msg) {
        if (observer != null) {
            observer.notifyFailure(msg);
        }
        finish();
    }

    @Override
    public void onMaintenance(String msg) {
        if (observer != null) {
            observer.onMaintenance(msg);
        }
        finish();
    }
}
