/*
 * Collects usage events, batches them, compresses them and posts them to a usage endpoint, keeping
 * failed batches in a local file for a later retry. Events submitted via submit go through the
 * event bus. There, events arriving within a second of each other are gathered into one list,
 * deflated and handed to upload. When the network is missing or the request fails, upload appends
 * the batch to the cache file. networkBecameAvailable reads and deletes that file on an IO thread
 * and sends its contents through the same deflate and upload path. Subclasses supply
 * serialization, the endpoint and the values reported with each event.
 */
package flipboard.toolbox.usage;

import android.content.Context;
import android.util.Pair;

import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.HttpUtil;
import flipboard.toolbox.JavaUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;

public abstract class UsageManager {
    /**
     * Quiet period in milliseconds after which a pending batch is flushed.
     */
    public static final int GROUPING_TIME = 1000;
    private final SerializedSubject<UsageEvent, UsageEvent> eventBus;

    /**
     * Running total of request and response body bytes for each upload that gets a response; only
     * the response callback adds to it.
     */
    public final AtomicLong bytesTransferred = new AtomicLong();

    private final File usageCacheFile;
    private final Context context;
    private final OkHttpClient httpClient;
    private final int utcOffsetMinutes;
    private boolean china;

    public abstract UsageEvent.ProductType getProductType();

    public String getUsageUrl() {
        return "";
    }

    public String getRunningExperiments() {
        return "";
    }

    public String getSessionId() {
        return "";
    }

    public String getActivatedVersion() {
        return "";
    }

    public String getAppMode() {
        return "";
    }

    public long getUserId() {
        return 0;
    }

    public String getContentGuideEdition() {
        return "";
    }

    public String getUDID() {
        return "";
    }

    public String getNetwork() {
        return "";
    }

    public SerializedSubject<UsageEvent, UsageEvent> getEventBus() {
        return eventBus;
    }

    public UsageManager(Context context, OkHttpClient httpClient) {
        this.context = context;
        this.httpClient = httpClient;
        this.china = false;
        Calendar c = Calendar.getInstance();
        // Both offsets are in milliseconds, so dividing by 60,000 gives minutes; a +5:30 zone with
        // no daylight saving gives 19,800,000 / 60 / 1000 = 330.
        utcOffsetMinutes = (c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 60 / 1000;
        usageCacheFile = new File(context.getFilesDir(), "usage-events.json");
        // Wrapping the subject serializes onNext calls, so submit may be called from several
        // threads at once.
        eventBus = new SerializedSubject<>(PublishSubject.<UsageEvent>create());

        // Group events arriving close together into a single upload.
        eventBus.buffer(eventBus.debounce(GROUPING_TIME, TimeUnit.MILLISECONDS))
                .map(new Func1<List<UsageEvent>, Pair<List<UsageEvent>, byte[]>>() {
                    @Override
                    public Pair<List<UsageEvent>, byte[]> call(List<UsageEvent> usageEvents) {
                        return deflate(usageEvents);
                    }
                })
                .subscribe(new Action1<Pair<List<UsageEvent>, byte[]>>() {
                    @Override
                    public void call(Pair<List<UsageEvent>, byte[]> data) {
                        upload(data.first, data.second);
                    }
                });
    }

    /**
     * Overridable method. Returns whether the network is available which influences whether some actions will
     * be performed, like writing to the cache on a failed upload.
     */
    public boolean isNetworkAvailable() {
        return true;
    }

    /**
     * Overridable method. Called by upload after a set of usage events has been handed to the network
     * for sending, to allow child classes the option of doing something with them.
     *
     * @param usageEvents list of UsageEvents that are being uploaded by this UsageManager.
     */
    public void onUsageEventsUpload(List<UsageEvent> usageEvents) {
    }

    public abstract String serialize(Object usageEvent);

    public abstract void serialize(Object usageEvent, OutputStream stream);

    public abstract List<UsageEvent> readValues(InputStream stream);

    /**
     * Overridable method. Child classes should use this to indicate whether this build is oriented for mainland China.
     *
     * @return Whether this is a build oriented for use in mainland China
     */
    public boolean isChina() {
        return china;
    }

    public void setChina(boolean china) {
        this.china = china;
    }

    /**
     * Overridable method. Returns the version string that should be sent with UsageEvents. Child classes should override
     * if their concept of version differs from that returned by the Android system.
     *
     * @return The usage version string for this app
     */
    public String getVersion() {
        return AndroidUtil.getVersionName(context);
    }

    public int getUtcOffsetMinutes() {
        return utcOffsetMinutes;
    }

    public void networkBecameAvailable() {
        // Load the cached usage events and upload them.
        if (isNetworkAvailable()) {
            // Reading the cache does file IO, so the chain is moved to the IO scheduler before
            // getAndEmptyCache runs.
            Observable.just(null).subscribeOn(Schedulers.io())
                    .map(new Func1<Object, List<UsageEvent>>() {
                        @Override
                        public List<UsageEvent> call(Object o) {
                            // An absent cache file yields an empty list, which upload then
                            // ignores.
                            return getAndEmptyCache();
                        }
                    })
                    .map(new Func1<List<UsageEvent>, Pair<List<UsageEvent>, byte[]>>() {
                        @Override
                        public Pair<List<UsageEvent>, byte[]> call(List<UsageEvent> usageEvents) {
                            return deflate(usageEvents);
                        }
                    })
                    .subscribe(new Action1<Pair<List<UsageEvent>, byte[]>>() {
                        @Override
                        public void call(Pair<List<UsageEvent>, byte[]> data) {
                            upload(data.first, data.second);
                        }
                    });
        }
    }


    /**
     * Offline storage of usage events.
     *
     * @param usageEvents List of UsageEvents to cache.
     */
    public synchronized void addToCache(List<UsageEvent> usageEvents) {
        FileOutputStream fos = null;
        try {
            // Opens in append mode, so each failed batch adds to earlier ones instead of replacing
            // them.
            fos = new FileOutputStream(usageCacheFile, true);

            for (Object evt : usageEvents) {
                serialize(evt, fos);
            }
            // Each batch is written as its serialized events followed by a single newline.
            fos.write('\n');
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            JavaUtil.closeQuietly(fos);
        }
    }

    /**
     * Method to retrieve offline storage of usage events. The cache file is deleted once read.
     *
     * @return Previously stored UsageEvent objects.
     */
    public synchronized List<UsageEvent> getAndEmptyCache() {
        // Stays as this empty list when the file is missing or cannot be opened.
        List<UsageEvent> usageEvents = Collections.emptyList();
        if (usageCacheFile.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(usageCacheFile);
                usageEvents = readValues(fis);
                // The file is deleted only after readValues returns. The method is synchronized
                // with addToCache, so no batch can be appended between the read and the delete.
                usageCacheFile.delete();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                JavaUtil.closeQuietly(fis);
            }
        }
        return usageEvents;
    }

    public void upload(final List<UsageEvent> usageEvents, byte[] data) {
        // Debounced buffers and an emptied cache can both produce empty lists; these are dropped
        // without a request.
        if (usageEvents.isEmpty()) {
            return;
        }

        if (isNetworkAvailable()) {
            Request request = new Request.Builder()
                    .url(getUsageUrl())
                    .header("Content-Encoding", "deflate")
                    .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), data))
                    .build();

            // The request runs asynchronously. Both callbacks own the event list from here, and
            // each ends by recycling it.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    for (UsageEvent event : usageEvents) {
                        if (event.requestCallback != null) {
                            // Each callback is cleared after it fires, so an event's callback runs
                            // at most once.
                            event.requestCallback.onFailure();
                            event.requestCallback = null;
                        }
                    }

                    // The failed batch is appended to the cache so networkBecameAvailable can
                    // resend it.
                    addToCache(usageEvents);
                    UsageEvent.recycle(usageEvents);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A non-2xx response fires the failure callbacks and caches the batch. Because
                    // those callbacks are nulled here, the success loop below then skips these
                    // events.
                    if (!response.isSuccessful()) {
                        for (UsageEvent event : usageEvents) {
                            if (event.requestCallback != null) {
                                event.requestCallback.onFailure();
                                event.requestCallback = null;
                            }
                        }
                        addToCache(usageEvents);
                    }
                    for (UsageEvent event : usageEvents) {
                        if (event.requestCallback != null) {
                            event.requestCallback.onSuccess();
                            event.requestCallback = null;
                        }
                    }
                    // contentLength returns -1 when the length is unknown; clamping to 0 keeps
                    // that from reducing the total.
                    long postBytes = Math.max(0, response.request().body().contentLength());
                    long responseBytes = Math.max(0, response.body().contentLength());
                    bytesTransferred.addAndGet(postBytes + responseBytes);
                    UsageEvent.recycle(usageEvents);
                    response.body().close();
                }
            });
            // Runs as soon as the call is queued, before any response has arrived.
            onUsageEventsUpload(usageEvents);
        } else {
            // Without a network, the batch goes straight to the cache and no request is made.
            for (UsageEvent event : usageEvents) {
                if (event.requestCallback != null) {
                    event.requestCallback.onFailure();
                    event.requestCallback = null;
                }
            }
            addToCache(usageEvents);
            UsageEvent.recycle(usageEvents);
        }
    }

    public void submit(UsageEvent usageEvent) {
        eventBus.onNext(usageEvent);
    }


    public Pair<List<UsageEvent>, byte[]> deflate(List<UsageEvent> usageEvents) {
        // The whole list is serialized as one value, URL-encoded and sent as the form field data.
        // The resulting bytes are then compressed to match the deflate encoding header.
        byte[] data = ("data=" + HttpUtil.urlEncode(serialize(usageEvents))).getBytes();
        data = HttpUtil.deflate(data);
        return new Pair<>(usageEvents, data);
    }
}
