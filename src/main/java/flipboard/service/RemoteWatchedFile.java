/*
 * Keeps a local copy of a remote file, either a static flap file or an http URL, and delivers its
 * bytes to registered observers and to an Rx stream. The constructor calls resolveFile to pick the
 * local path and initial readiness, then calls fetch. fetch decides from network state, readiness
 * and the copy's age whether to send a conditional request carrying the stored ETag and
 * Last-Modified values. saveResponse writes a 200 body through a temporary file and records those
 * headers, after which notifyObservers and publishUpdate read the bytes back. Failures schedule
 * one pending retry on the shared timer, and the ready flag is guarded by the object's monitor so
 * awaitReady can block until setReady(true).
 */
package flipboard.service;

import android.content.SharedPreferences;
import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import flipboard.app.FlipboardApplication;
import flipboard.io.NetworkManager;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.rx.SubscriberAdapter;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import okio.Okio;
import okio.Sink;

import retrofit2.Response;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * Keeps a local copy of a remote file (a static flap file or a url), refetches it when it
 * expires and notifies observers about its contents.
 */
public class RemoteWatchedFile {

    /**
     * Maps url values to asset paths; readBytes falls back to these when no downloaded copy
     * exists, and resolveFile counts a bundled url as ready.
     */
    public static final Map<String, String> BUNDLED_FILES = new ArrayMap<>();

    public static Log log = Log.getLog("RemoteWatchedFile", FlipboardUtil.isCdnLogEnabled());
    static {
        BUNDLED_FILES.put("config.json", "config/config.json");
        BUNDLED_FILES.put("dynamicStrings.json", "config/dynamicStrings.json");
        BUNDLED_FILES.put("services.json", "config/services.json");
    }

    /**
     * onData may throw IOException; both notify methods answer that by deleting the local copy and
     * scheduling a retry.
     */
    public interface Observer {
        void notifyFailure(String msg);

        void onData(String url, byte[] data, boolean br) throws IOException;

        void onMaintenance(String msg);
    }

    public final String url;
    public boolean isStatic;
    /**
     * Lets the next fetch proceed while the network is paused; fetch clears it at its end whatever
     * path it took.
     */
    public boolean forceRefresh;
    /**
     * Changed only through setReady, so threads blocked in awaitReady are woken.
     */
    public boolean ready;

    public File localFile;
    /**
     * The single pending retry; while it is non-null, scheduleRefresh ignores further requests.
     */
    public TimerTask refreshTask;

    /**
     * Serialized so onNext calls from different threads reach subscribers one at a time.
     */
    public Subject<Pair<String, byte[]>, Pair<String, byte[]>> updateSubject = PublishSubject.<Pair<String, byte[]>>create().toSerialized();

    /**
     * Walked from the end by notifyObservers, so an observer removing itself during its callback
     * does not make the loop skip another.
     */
    public final List<Observer> observers = new ArrayList<>();

    /**
     * resolveFile must run first because fetch reads localFile's modification time and the ready
     * flag it sets.
     */
    public RemoteWatchedFile(String url) {
        this.url = url;
        resolveFile();
        fetch(false);
    }

    /**
     * Returns true only when a 200 body was written; 304 and every failure yield false or an
     * Error, so the fetch filters pass on only fresh data.
     */
    public static boolean saveResponse(int code, @Nullable ResponseBody body, Headers headers,
                                        RemoteWatchedFile server) {
        final File outputFile = server.getFile();
        // The body goes to a ".new" file first, so a failed write never replaces the existing
        // copy.
        final File tmpFile = new File(outputFile.toString() + ".new");
        boolean isUpdated = false;
        try {
            // A 304 only touches the copy's modification time, which restarts the age that fetch
            // compares against the refetch interval.
            if (code == 304) {
                // update last modified
                outputFile.setLastModified(System.currentTimeMillis());
            } else if (code == 418) {
                String reason = headers.get("X-Flipboard-Reason");
                if (reason == null) {
                    reason = "service down for maintenance";
                }
                // The maintenance exception is carried as the cause so the static fetch's onError
                // can tell maintenance apart from other failures.
                throw new Error(reason, new Flap.ServiceDownForMaintenanceException());
            } else if (code != 200 || body == null) {
                String detailedMessage = "unexpected http response";
                if (body != null) {
                    detailedMessage += ": " + body.toString();
                }
                throw new Error(detailedMessage);
            } else {
                final Sink sink = Okio.sink(tmpFile);
                try {
                    body.source().readAll(sink);
                } finally {
                    sink.close();
                }

                // Between this delete and the rename no local copy exists; a failed rename becomes
                // an Error.
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                log.debug("update locale file " + server.url);

                if (!tmpFile.renameTo(outputFile)) {
                    throw new Error("couldn't rename " + tmpFile + " to " + outputFile);
                }

                // Validators are stored per url, and a header absent from the response removes the
                // stored value so an outdated one is not sent next time.
                SharedPreferences.Editor editor = FlipboardManager.instance.settingsPrefs.edit();
                String lastModified = headers.get("Last-Modified");
                if (lastModified != null) {
                    editor.putString(server.getLastModifiedKey(), lastModified);
                } else {
                    editor.remove(server.getLastModifiedKey());
                }
                String etag = headers.get("Etag");
                if (etag != null) {
                    editor.putString(server.getEtagKey(), etag);
                } else {
                    editor.remove(server.getEtagKey());
                }
                editor.apply();
                isUpdated = true;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new Error(ex);
        } finally {
            // The body is closed on every path, including 304 and the thrown errors.
            if (body != null) {
                body.close();
            }
        }
        return isUpdated;
    }

    /**
     * A static url must appear in Flap.staticFileNames; any other url only has to start with
     * "http", which "https" also satisfies.
     */
    public static boolean validate(RemoteWatchedFile remoteWatchedFile) {
        if (remoteWatchedFile.isStatic) {
            if (!Flap.staticFileNames.contains(remoteWatchedFile.url)) {
                log.debug("flap static files must be one of Flap.{SECTIONS,SERVICES,CONFIG,POPULAR_SEARCHES}_JSON");
                return false;
            }
            return true;
        } else {
            if (remoteWatchedFile.url.startsWith("http")) {
                return true;
            }
            log.warning("Remote watched files must be either static flap files or valid urls. This is neither: " + remoteWatchedFile.url);
            return false;
        }
    }

    /**
     * {@link Observer} will now be notified when this {@link RemoteWatchedFile} becomes ready.
     */
    public void addObserver(Observer observer) {
        // Repeated registration is ignored, but a ready file still sends its current data to the
        // observer each time.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
        if (ready) {
            // Already ready: hand the current data to the new observer right away.
            notifyObserver(observer, false);
        }
    }

    /**
     * Deleting the file also makes getCacheHeaders return no validators, so the retry two seconds
     * later asks for a full download.
     */
    public final void removeLocalCopy(IOException e) {
        Log.main.notice("Removing local copy of remote %s: exception=%E", url, e);
        setReady(false);
        localFile.delete();
        scheduleRefresh(2000);
    }

    /**
     * Downloads only when the network is usable, not paused (unless markForceRefresh was called)
     * and the file is either not ready or expired. Otherwise, with checkForUpdates, observers get
     * the current data without any request.
     */
    public final void fetch(boolean checkForUpdates) {
        FlipboardManager flipboardManager = FlipboardManager.instance;
        boolean canDownload = NetworkManager.instance.canUseNetwork();
        boolean isBatchMode = NetworkManager.instance.isPaused() && !forceRefresh;
        long userExpire = flipboardManager.getBackgroundRefetchMillis();
        // On-demand mode raises the interval to at least 86400000 ms, one day; a shorter user
        // setting is overridden, a longer one kept.
        if (NetworkManager.instance.isOnDemand()) {
            userExpire = Math.max(userExpire, 86400000L);
        }
        // File.lastModified returns 0 for a missing file, so the age is huge and the file counts
        // as expired. Example: with a one-hour interval, a copy written two hours ago is expired.
        long lastAge = System.currentTimeMillis() - localFile.lastModified();
        boolean expired = lastAge >= userExpire;
        if (FlipboardUtil.isCdnLogEnabled()) {
            log.debug("check to fetch the latest version=" + url + ";expired=" + expired + ";updateInterval=" + userExpire);
        }
        if (canDownload && !isBatchMode && (!ready || expired)) {
            // An invalid url throws synchronously to the caller of fetch, before any request is
            // made.
            if (!validate(this)) {
                throw new IllegalArgumentException("Illegal static file: " + url);
            }

            Pair<String, String> cachedHeaders = getCacheHeaders();
            final String etag = cachedHeaders.first;
            final String lastModified = cachedHeaders.second;
            if (isStatic) {
                // A 304 makes the filter return false, so onNext runs only after a new body was
                // saved.
                FlapClient.fetchStaticFile2(url, etag, lastModified).filter(new Func1<Response<ResponseBody>, Boolean>() {
                    @Override
                    public Boolean call(Response<ResponseBody> response) {
                        return saveResponse(response.code(), response.body(), response.headers(), RemoteWatchedFile.this);
                    }
                }).subscribe(new SubscriberAdapter<Response<ResponseBody>>() {

                    @Override
                    public void onError(Throwable e) {
                        if (FlipboardManager.instance.trackRunnables) {
                            e.printStackTrace();
                        }
                        // Maintenance tells every observer and retries after a minute, whether or
                        // not the file is ready.
                        if (e.getCause() instanceof Flap.ServiceDownForMaintenanceException) {
                            for (Observer observer : observers) {
                                observer.onMaintenance(e.getMessage());
                            }
                            scheduleRefresh(60000);
                        } else {
                            getLog().error("failed to load %s: %s", url, e.getMessage());
                            // If the file isn't ready yet, retry quickly (5s) -- otherwise
                            // retry after a minute.
                            scheduleRefresh(ready ? 60000 : 5000);
                        }
                    }

                    @Override
                    public void onNext(Response<ResponseBody> response) {
                        // Request was successful.
                        getLog().verbose("%s: ready", url);
                        notifyObservers(true);
                        publishUpdate();
                    }
                });
            } else {
                // The non-static path has no maintenance branch, so a 418 here takes the generic
                // retry path.
                FlapClient.fetchConditionally(url, etag, lastModified).filter(new Func1<okhttp3.Response, Boolean>() {
                    @Override
                    public Boolean call(okhttp3.Response response) {
                        return saveResponse(response.code(), response.body(), response.headers(), RemoteWatchedFile.this);
                    }
                }).subscribe(new SubscriberAdapter<okhttp3.Response>() {
                    @Override
                    public void onNext(okhttp3.Response response) {
                        // Request was successful
                        getLog().verbose("%s: ready", url);
                        notifyObservers(true);
                        publishUpdate();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (FlipboardManager.instance.trackRunnables) {
                            e.printStackTrace();
                        }
                        getLog().error("failed to load %s: %s", url, e.getMessage());
                        // If the file isn't ready yet, retry quickly (5s) -- otherwise
                        // retry after a minute
                        scheduleRefresh(ready ? 60000 : 5000);
                    }
                });
            }
        } else if (checkForUpdates) {
            // not fetching, so notify observers with the current data
            log.info("not fetching %s: ready=%s", url, ready, checkForUpdates);
            notifyObservers(false);
            publishUpdate();
        }
        forceRefresh = false;
    }

    /**
     * Cause this file to refetch from the network, even if the data is still fresh.
     */
    public void forceFetch() {
        // Clearing ready first makes the fetch condition's !ready term true, so a usable network
        // leads to a request even for fresh data.
        setReady(false);
        fetch(true);
    }

    /**
     * Reset and fetch from the network again.
     */
    public void resetAndFetch() {
        // Recomputes isStatic, localFile and ready before fetching; fetch(true) re-delivers the
        // current data if no download happens.
        resolveFile();
        fetch(true);
    }

    /**
     * Get an updating observable for the file named by {@code url}.
     * This observable will fire the first time if the file is currently fetched, and
     * every time the file is updated. If this file is not yet fetched, the observer will
     * receive data once when it becomes available.
     *
     * @return an Observable
     */
    public Observable<Pair<String, byte[]>> asObservable() {
        // readBytes runs once per subscription, and a null result is filtered out; later saves
        // arrive through updateSubject.
        return Observable.just(this).map(new Func1<RemoteWatchedFile, Pair<String, byte[]>>() {
            @Override
            public Pair<String, byte[]> call(RemoteWatchedFile remoteWatchedFile) {
                return new Pair<>(remoteWatchedFile.url, remoteWatchedFile.readBytes());
            }
        }).filter(new Func1<Pair<String, byte[]>, Boolean>() {
            @Override
            public Boolean call(Pair<String, byte[]> pair) {
                return pair.second != null;
            }
        }).mergeWith(updateSubject);
    }

    /**
     * Pair.first is the ETag and Pair.second the Last-Modified value; both stay null while the
     * local file is missing.
     */
    public Pair<String, String> getCacheHeaders() {
        String retval1 = null;
        String retval2 = null;
        final String keyEtag = getEtagKey();
        final String keyModified = getLastModifiedKey();

        if (getFile().exists()) {
            retval1 = FlipboardManager.instance.settingsPrefs.getString(keyEtag, null);
            retval2 = FlipboardManager.instance.settingsPrefs.getString(keyModified, null);
        }

        return new Pair<>(retval1, retval2);
    }

    /**
     * Prefers the downloaded copy, then a bundled asset, and returns null when neither exists or
     * reading fails.
     */
    public byte[] readBytes() {
        InputStream in = null;
        try {
            if (localFile.exists()) {
                log.debug("Reading from downloaded version for " + url);
                in = new FileInputStream(localFile);
            } else if (BUNDLED_FILES.containsKey(url)) {
                log.debug("Reading bundled version for " + url);
                in = FlipboardApplication.instance.getAssets().open(BUNDLED_FILES.get(url));
            }
            if (in != null) {
                // The buffer is sized by available(); readFully then fills it or throws.
                byte[] data = new byte[in.available()];
                try {
                    new DataInputStream(in).readFully(data);
                } finally {
                    in.close();
                }
                return data;
            }
            log.error("failed to load %s", url);
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            log.error("failed to load %s", url);
            return null;
        }
    }

    /**
     * Readiness is set before any callback, even when reading failed, so observers see isReady()
     * as true while being notified. The first IOException from an observer stops the loop and
     * triggers removeLocalCopy.
     */
    public void notifyObservers(boolean showLoading) {
        byte[] data = readBytes();
        String error = null;
        if (data == null) {
            error = "failed to load file: " + url;
        }
        try {
            // ... before notifying observers, allow them to respond synchronously to becoming ready.
            setReady(true);
            for (int i = observers.size() - 1; i >= 0; i--) {
                Observer observer = observers.get(i);
                if (error != null) {
                    observer.notifyFailure(error);
                } else {
                    observer.onData(url, data, showLoading);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            removeLocalCopy(e);
        }
    }

    /**
     * Unlike notifyObservers, readiness is set only when data was actually read.
     */
    public final void notifyObserver(Observer observer, boolean showLoading) {
        try {
            byte[] data = this.readBytes();
            if (data != null) {
                // ... before notifying observers, allow them to respond synchronously to becoming ready.
                setReady(true);
                observer.onData(this.url, data, showLoading);
            } else {
                observer.notifyFailure("missing local file for: " + this.url);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            this.removeLocalCopy(ex);
        }
    }

    /**
     * Subscribers of updateSubject get nothing when the file cannot be read.
     */
    public void publishUpdate() {
        byte[] data = readBytes();
        if (data != null) {
            setReady(true);
            updateSubject.onNext(new Pair<>(url, data));
        }
    }

    /**
     * Schedules a refresh, unless the network is paused or a refresh is already scheduled.
     *
     * @param ms time to delay this refresh. If 0, refresh immediately.
     */
    public synchronized void scheduleRefresh(long ms) {
        // A pending task keeps its own delay: if a 60000 ms retry is pending, a request for 5000
        // ms is dropped.
        if (NetworkManager.instance.isPaused()) {
            return;
        }
        if (refreshTask == null) {
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    // refreshTask is cleared only after refresh() returns, so scheduleRefresh
                    // calls made while it runs are ignored.
                    refresh();
                    synchronized (RemoteWatchedFile.this) {
                        refreshTask = null;
                    }
                }
            };
            FlipboardManager.instance.sharedTimer.schedule(refreshTask, ms);
        }
    }


    /**
     * assert: this.url is already set up
     */
    public void resolveFile() {
        // Throws IllegalArgumentException for a url that is neither a static file nor starts with
        // "http".
        FlipboardManager flipboardManager = FlipboardManager.instance;

        String name = this.url;

        this.isStatic = flipboardManager.isStaticFile(name);
        if (this.isStatic) {
            name = flipboardManager.getStaticFileName(this.url);
        } else {
            if (!name.startsWith("http")) {
                throw new IllegalArgumentException("Remote watched files must be either static flap files or valid urls. This is neither: " + name);
            }
        }

        int cacheReplacementVersion = 1;
        // The file is named after a SHA-1 of the resolved name plus a numeric suffix; changing
        // that number produces new names, so earlier cached copies are no longer found.
        this.localFile = new File(flipboardManager.getSharedDir(), JavaUtil.sha1(name) + "_" + cacheReplacementVersion);
        setReady(this.localFile.exists() || isBundled());
    }

    /**
     * notifyAll runs only on an actual change, waking threads in awaitReady.
     */
    public final synchronized void setReady(boolean ready) {
        if (this.ready != ready) {
            this.ready = ready;
            notifyAll();
        }
    }

    /**
     * Block until this file is ready or the given time has passed.
     *
     * @param timeoutMs time in epoch milliseconds until which to wait
     * @throws InterruptedException if interrupted while waiting
     */
    public synchronized void awaitReady(long timeoutMs) throws InterruptedException {
        // timeoutMs is an absolute deadline: with a deadline 3000 ms away the wait lasts at most
        // 3000 ms, recomputing the remaining time after each wakeup. It returns silently at the
        // deadline, so callers must check isReady().
        long now = System.currentTimeMillis();
        while (now < timeoutMs && !ready) {
            wait(timeoutMs - now);
            now = System.currentTimeMillis();
        }
    }

    public static Log getLog() {
        return log;
    }

    /**
     * The timer path; fetch(false) does nothing unless the download conditions hold.
     */
    public void refresh() {
        fetch(false);
    }

    /**
     * Per-url settings key; getEtagKey follows the same pattern.
     */
    public String getLastModifiedKey() {
        return "LastModified-" + url;
    }

    public File getFile() {
        return localFile;
    }

    public String getEtagKey() {
        return "ETag-" + url;
    }

    public boolean isBundled() {
        return BUNDLED_FILES.containsKey(url);
    }

    public boolean isReady() {
        return ready;
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    /**
     * Applies to one fetch only, since fetch resets the flag.
     */
    public void markForceRefresh() {
        forceRefresh = true;
    }
}
