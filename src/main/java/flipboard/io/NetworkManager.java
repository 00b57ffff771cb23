/*
 * Owns the app's shared OkHttpClient and the connectivity state that decides whether network work
 * may run. The constructor reads saved preferences, builds the client with a chain of interceptors
 * that count, score, log and record requests, and registers a broadcast receiver. That receiver
 * feeds connectivity changes into setConnectionStatus, which updates the connected, paused and
 * wifi fields and notifies observers only when one of them changes. Query methods such as
 * canUseNetwork, isNetworkUsable and isOnDemand combine those fields with the mobile data
 * preference, which setMobileDataSetting keeps in sync with SharedPreferences. Static helpers
 * build request IDs and the request-logging interceptor, which saves entries through
 * RequestLogManager.
 */
package flipboard.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import flipboard.app.BuildConfig;
import flipboard.app.FlipboardApplication;
import flipboard.json.JsonIterator;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigSetting;
import flipboard.model.RequestLogEntry;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.StoreKit;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Observable;
import flipboard.toolbox.Observer;
import flipboard.util.AndroidUtilKt;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import rx.functions.Action0;

public class NetworkManager {

    /**
     * Notifies observers with the pair (isNetworkUsable, wifi) after a connection-state change or
     * a mobile-data setting change; see setConnectionStatus and setMobileDataSetting.
     */
    public final Observable.Proxy<NetworkManager, Boolean, Boolean> observable;
    public static final Log log = Log.getLog("network");
    /**
     * 40 seconds when FlipboardManager.isChinaBuild is set, otherwise 20 seconds, expressed in
     * milliseconds (40000 or 20000).
     */
    public static final long requestTimeoutMillis = FlipboardManager.isChinaBuild ? 40 * DateUtils.SECOND_IN_MILLIS : 20 * DateUtils.SECOND_IN_MILLIS;
    /**
     * Thread-safe set of API URLs whose responses the logging interceptor is currently parsing; a
     * URL is added before parsing and removed after its entry is saved.
     */
    public static final Set<String> inFlightApiUrls = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public final Context context;
    public final TelephonyManager telephonyManager;
    public final OkHttpClient client;
    /**
     * Compared in this class against "enabled", "disabled" and "ondemand"; it defaults to
     * "enabled" when the preference is absent.
     */
    public String mobileDataSetting;
    /**
     * Number of requests currently inside the counting interceptor; it is incremented before
     * proceeding and decremented in a finally block, so failed requests also release their count.
     */
    public AtomicInteger requestCount;
    public boolean connected;
    public boolean wifi;
    /**
     * Starts true, so isPaused and isNetworkUsable report paused until resumeNetwork or
     * setConnectionStatus clears it.
     */
    public boolean paused;
    /**
     * Written only by the connectivity receiver; changing it does not notify observers.
     */
    public boolean metered;
    public String locationOverride;
    /**
     * Counts subscriptions wrapped by trackBackgroundRequest that have not yet terminated; the
     * first network interceptor only reads it for logging.
     */
    public AtomicInteger backgroundRequestCount = new AtomicInteger();

    /**
     * Requires FlipboardManager.instance, its settingsPrefs and its config setting to exist
     * already, since all three are read during construction.
     */
    public NetworkManager(Context context, CookieJar cookieJar) {
        instance = this;

        this.context = context;
        SharedPreferences settingsPrefs = FlipboardManager.instance.settingsPrefs;
        this.requestCount = new AtomicInteger();
        paused = true;
        observable = new Observable.Proxy<>(this);

        locationOverride = settingsPrefs.getString("location_override", null);

        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        mobileDataSetting = settingsPrefs.getString("mobile_data", "enabled");

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        ConfigSetting configSetting = FlipboardManager.instance.getConfigSetting();

        builder.cookieJar(cookieJar);
        // Timeouts are read once from the config setting, so later config changes do not reach
        // this client.
        builder.connectTimeout(configSetting.NetworkConnectionTimeoutSeconds, TimeUnit.SECONDS);
        builder.readTimeout(configSetting.NetworkReadTimeoutSeconds, TimeUnit.SECONDS);
        builder.writeTimeout(configSetting.NetworkWriteTimeoutSeconds, TimeUnit.SECONDS);


        // Added first so it runs before the other interceptors.
        builder.networkInterceptors().add(0, new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Read only to show in the log line below; the request proceeds whether or not the
                // network is paused.
                int startingTotal = backgroundRequestCount.get();
                Request request = chain.request();
                // The log line is written only when the pause state and the EnforceNetworkPaused
                // flag both hold.
                if (isPaused() && FlipboardManager.instance.getConfigSetting().EnforceNetworkPaused) {
                    log.info("Background request count is %s (%s)", startingTotal, request.url().toString());
                    isPaused();
                }
                return chain.proceed(request);
            }
        });

        // Track API urls and the number of in-flight requests
        builder.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String url = request.url().toString();
                // Only URLs classified as API requests are recorded in crash info, so crash
                // reports list recent API calls and not every request.
                if (RequestLogEntry.isFlipboardApiRequest(url)) {
                    FlipboardManager.instance.crashInfo.trackNetworkUrl(url);
                }

                requestCount.incrementAndGet();
                Response response = null;
                try {
                    response = chain.proceed(request);
                } catch (Throwable e) {
                    if (FlipboardUtil.isCdnLogEnabled()) {
                        throw e;
                    } else {
                        throw new IOException("IOException " + e.getMessage());
                    }
                }
                finally {
                    requestCount.decrementAndGet();
                }
                return response;
            }
        });

        // Score failed requests to the Flipboard servers.
        builder.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                // A failed response adds to the score only when its final URL starts with the
                // server base URL; connection failures throw before this check and add no score.
                if (!response.isSuccessful() && response.request().url().toString().startsWith(FlapClient.getServerBaseUrl())) {
                    StoreKit.instance.addScore(FlipboardManager.instance.getConfigSetting().ScoreNetworkFailed);
                }
                return response;
            }
        });

        // Request logging to RequestLogManager is installed only when tracking is on; as an
        // application interceptor it runs after the counting and scoring interceptors, in the
        // order added.
        if (FlipboardManager.instance.trackingFlag) {
            builder.interceptors().add(createLoggingInterceptor());
        }

        // Header-level HTTP logging for CDN debugging; at this level body contents are not logged.
        if(FlipboardUtil.isCdnLogEnabled()){
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            builder.interceptors().add(loggingInterceptor);
        }

        // The build configuration gets the builder last, after all interceptors above are in
        // place, and the client is built from whatever it leaves.
        BuildConfig.clientConfigurator.configureHttpClient(builder);
        client = builder.build();

        if (locationOverride != null) {
            Log.main.notice("location override: %s", locationOverride);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(
            new BroadcastReceiver() {
                @Override
                public void onReceive(@NonNull Context context, @NonNull Intent intent) {
                    String action = intent.getAction();
                    FlipboardManager.instance.noOpHook("Broadcast: " + action);
                    // Given the filter, only connectivity broadcasts arrive here; the check still
                    // guards against any other action.
                    if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        ConnectivityManager cm = null;
                        try {
                            // A failure to get the service is printed and then treated like a
                            // missing service, which marks the network as disconnected and not on
                            // wifi.
                            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (cm != null) {
                            metered=cm.isActiveNetworkMetered();
                            NetworkInfo activeNet = cm.getActiveNetworkInfo();
                            // Both wifi and connected require an active network; with none, both
                            // are false, and the current paused value is passed through unchanged.
                            boolean wifi = activeNet != null && activeNet.getType() == ConnectivityManager.TYPE_WIFI;
                            boolean connected = activeNet != null && activeNet.isConnected();
                            FlipboardManager.instance.noOpHook("Connected: " + connected);
                            setConnectionStatus(connected, paused, wifi);
                        } else {
                            setConnectionStatus(false, paused, false);
                        }
                    }
                    // When network logging is enabled, status is logged for every broadcast, even
                    // if nothing changed.
                    if (log.isEnabled()) {
                        logNetworkStatus(action);
                    }
                }
            },
            intentFilter);

        if (log.isEnabled()) {
            logNetworkStatus("started");
        }
    }

    /**
     * Builds an interceptor that saves a RequestLogEntry for each API request, with timing,
     * method, status, job ID and the parsed JSON body, then returns the response or rethrows the
     * request's IOException. Non-API requests pass through with only a debug line.
     */
    public static Interceptor createLoggingInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                RequestLogEntry logEntry = new RequestLogEntry();
                logEntry.url = request.url().toString();
                logEntry.startTimeUTC = System.currentTimeMillis();


                log.debug("Making request: %s", logEntry.url);
                Response response = null;
                IOException ioException = null;
                try {
                    response = chain.proceed(request);
                } catch (IOException e) {
                    ioException = e;
                } finally {
                    if(FlipboardUtil.isCdnLogEnabled() && response !=null) {
                        Request responseRequest = response.request();
                        if (responseRequest != null) {
                            log.debug("Made request %s", responseRequest.url());
                        }
                    }
                }
                if (logEntry.isFlipboardApiRequest()) {
                    // Marks the URL as being parsed; the matching remove below still runs after
                    // any Exception, because those are caught inside.
                    inFlightApiUrls.add(logEntry.url);
                    try {
                        // getFlJobId returns null when the request failed and response is null.
                        logEntry.flJobId = getFlJobId(response);
                        logEntry.httpMethod = request.method();
                        if (ioException != null) {
                            logEntry.response.put("exception", ioException);
                        } else {
                            logEntry.statusCode = response.code();
                            // peekBody copies up to Integer.MAX_VALUE bytes, so the original body
                            // stays unread and the caller still receives it in full.
                            ResponseBody body = response.peekBody(Integer.MAX_VALUE);
                            logEntry.responseSizeBytes = body.contentLength();
                            InputStream inputStream = body.byteStream();
                            // The peeked bytes are still encoded, so gzip and deflate are
                            // unwrapped here; any other encoding is passed on unchanged, unlike
                            // getResponseStream, which rejects it.
                            String contentEncoding = response.header("Content-Encoding");
                            if (contentEncoding != null) {
                                if (contentEncoding.equalsIgnoreCase("gzip")) {
                                    inputStream = new GZIPInputStream(inputStream);
                                } else if (contentEncoding.equalsIgnoreCase("deflate")) {
                                    inputStream = new InflaterInputStream(inputStream);
                                }
                            }
                            // updateFeed responses are read page by page, each page as a Map, and
                            // the list is stored under the "streamed" key.
                            if (logEntry.url.contains("updateFeed")) {
                                // Iterate through the streamed pages instead of reading the whole response at once.
                                JsonIterator it = JsonSerializationWrapper.iterateStream(inputStream, Map.class);
                                try {
                                    ArrayList<Map> pages = new ArrayList<Map>();
                                    while (it.hasNext()) {
                                        Map page = (Map) it.next();
                                        pages.add(page);
                                    }
                                    logEntry.response = new ArrayMap<String, Object>();
                                    logEntry.response.put("streamed", pages);
                                } catch(OutOfMemoryError ex) {
                                    Log.main.warning("Out of memory parsing network request response for debugging, %s", ex);
                                    ex.printStackTrace();
                                    logEntry.response = new ArrayMap<>();
                                    logEntry.response.put("client-side error", "out of memory while parsing for this log entry");
                                } finally {
                                    it.close();
                                }
                            } else {
                                logEntry.response = JsonSerializationWrapper.readFromStream(inputStream, Map.class);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.main.error("Request was: " + logEntry.url);
                        logEntry.response = new ArrayMap<String, Object>();
                        logEntry.response.put("client-side error", e.getMessage());
                    }
                    // The entry is marked finished and saved even when its body could not be
                    // parsed.
                    logEntry.finished = true;
                    RequestLogManager.saveEntry(logEntry);
                    inFlightApiUrls.remove(logEntry.url);
                }

                // The original IOException is rethrown after logging, so the chain sees the same
                // failure it would see without this interceptor.
                if (ioException != null) {
                    throw ioException;
                }

                return response;
            }
        };
    }

    /**
     * Returns the FL-JOB-ID header value, or null when the response is null or has no such header.
     */
    @Nullable
    public static String getFlJobId(Response response) {
        if (response != null) {
            return response.header("FL-JOB-ID");
        }
        return null;
    }

    public static NetworkManager instance;

    public void addObserver(Observer<NetworkManager, Boolean, Boolean> observer) {
        observable.addObserver(observer);
    }

    public void removeObserver(Observer<NetworkManager, Boolean, Boolean> observer) {
        observable.removeObserver(observer);
    }

    /**
     * Returns the live counter itself, so changes made through it affect this manager's
     * requestCount.
     */
    public static AtomicInteger getRequestCount(NetworkManager m) {
        return m.requestCount;
    }

    /**
     * Asks the system only whether a connection exists; paused and wifi keep their current values,
     * so a change of network type is not picked up here.
     */
    public void refreshConnectionStatus() {
        setConnectionStatus(AndroidUtilKt.isNetworkConnected(context), paused, wifi);
    }

    /**
     * Builds a one-line summary such as "connected, mobile=ondemand, paused, requests=2" and logs
     * it after the given status. The mobile setting appears only when it is not "enabled", and
     * "nouser" means the screen is off.
     */
    public void logNetworkStatus(String status) {
        StringBuilder sb = new StringBuilder();
        if (connected) {
            sb.append("connected");
        } else {
            sb.append("disconnected");
        }
        if (connected && wifi) {
            sb.append(", wifi");
        }
        if (connected && !wifi) {
            sb.append(", mobile");
            if (!getMobileDataSetting().equals("enabled")) {
                sb.append("=");
                sb.append(getMobileDataSetting());
            }
        }
        if (paused) {
            sb.append(", paused");
        }
        if (AndroidUtil.isScreenLocked(context)) {
            sb.append(", screenlocked");
        }
        if (!FlipboardManager.instance.isScreenOn()) {
            sb.append(", nouser");
        }
        if (requestCount.get() > 0) {
            sb.append(", requests=");
            sb.append(requestCount.get());
        }
        final String message = sb.toString();
        Log.main.info("%s: %s", status, message);
    }

    /**
     * Turns a response body into a decoded stream. It throws NoNetworkException whenever
     * canUseNetwork is false, even for a response already received, and IOException for a null
     * response, a null body, or any encoding other than gzip or deflate.
     */
    public InputStream getResponseStream(Response response) throws IOException {
        if (!canUseNetwork()) {
            throw new NoNetworkException();
        }

        if (response == null) {
            throw new IOException("null response");
        }

        if (response.body() == null) {
            throw new IOException("null response entity");
        }

        log.debug("request input %s", response.request().url().toString());
        InputStream is = response.body().byteStream();
        // Wrap the entity input stream if the response is gzipped or deflated
        final String ce = response.header("Content-Encoding");
        if (ce != null) {
            if (ce.equalsIgnoreCase("gzip")) {
                is = new GZIPInputStream(is);
            } else if (ce.equalsIgnoreCase("deflate")) {
                is = new InflaterInputStream(is);
            } else {
                throw new IOException("unknown content encoding: " + ce);
            }
        }
        return is;
    }

    /**
     * Reports "none", "wifi" or "unknown"; a usable mobile connection is reported as "unknown".
     */
    public String getNetworkType() {
        String networkType;
        if (!canUseNetwork()) {
            networkType = "none";
        } else if (isOnWifi()) {
            networkType = "wifi";
        } else {
            networkType = "unknown";
        }
        return networkType;
    }

    public static class BaseException extends IOException {
        public BaseException(String detailMessage) {
            super(detailMessage);
        }
    }

    public static class NoNetworkException extends BaseException {
        public NoNetworkException() {
            // The message comes from the app's string resources, so FlipboardApplication.instance
            // must exist when this exception is created.
            super(FlipboardApplication.instance.getResources().getString(flipboard.cn.R.string.network_not_available));
        }
    }

    /**
     * Usable means allowed by the connection and the mobile setting, not paused, and the screen
     * not locked.
     */
    public boolean isNetworkUsable() {
        return canUseNetwork() && !isPaused();
    }

    public boolean canUseNetwork() {
        // Mobile data blocks use only when set to "disabled". For example, connected on mobile
        // with "ondemand" gives true, with "disabled" gives false, and on wifi the setting is
        // ignored.
        boolean result = connected && (wifi || !"disabled".equals(mobileDataSetting));
        return result;
    }

    public boolean isMetered(){
        return metered;
    }

    public boolean isPaused() {
        // A locked screen counts as paused even when the paused flag is false.
        return paused || AndroidUtil.isScreenLocked(context);
    }

    public boolean isOnWifi() {
        return connected && wifi;
    }

    public boolean isConnected() {
        return connected;
    }

    /** A connection good for large downloads: wifi, or any connection that is not metered. */
    public boolean hasFastConnection() {
        return connected && (wifi || !metered);
    }

    public boolean isOnDemand() {
        // True only on a usable non-wifi connection whose mobile setting is "ondemand".
        return canUseNetwork() && !isOnWifi() && "ondemand".equals(mobileDataSetting);
    }

    public void pauseNetwork() {
        // Keeps connected and wifi as they are and only changes the paused flag; observers are
        // notified only if that flag actually changed.
        setConnectionStatus(connected, true, wifi);
    }

    public void resumeNetwork() {
        setConnectionStatus(connected, false, wifi);
    }

    public String getMobileDataSetting() {
        return mobileDataSetting;
    }

    /**
     * Synchronized so the three fields change together. Observers are notified only when at least
     * one of them differs, so repeating the same status is silent; metered is not part of the
     * comparison.
     */
    public synchronized void setConnectionStatus(boolean connected, boolean paused, boolean wifi) {
        FlipboardManager.instance.noOpHook("Set connected: " + connected);
        if (this.connected != connected ||
            this.paused != paused ||
            this.wifi != wifi) {
            this.connected = connected;
            this.paused = paused;
            this.wifi = wifi;
            if (log.isEnabled()) {
                logNetworkStatus("network status");
            }
            observable.notifyObservers(isNetworkUsable(), wifi);
        }
    }

    public synchronized void setMobileDataSetting(String mobileDataSetting) {
        // A value equal to the current one returns without saving or notifying. The argument must
        // not be null, because it is dereferenced when compared with "enabled".
        if (this.mobileDataSetting.equals(mobileDataSetting)) {
            return;
        }
        this.mobileDataSetting = mobileDataSetting;
        SharedPreferences prefs = FlipboardManager.instance.settingsPrefs;
        // The default "enabled" is stored by removing the key, so the constructor's default
        // restores it; the local variable then holds null, and that null is what the log line
        // shows.
        if (mobileDataSetting.equals("enabled")) {
            mobileDataSetting = null;
        }
        if (mobileDataSetting == null) {
            prefs.edit().remove("mobile_data").apply();
        } else {
            prefs.edit().putString("mobile_data", mobileDataSetting).apply();
        }
        logNetworkStatus("mobile " + mobileDataSetting);
        // Unlike setConnectionStatus, this passes isOnWifi, which also requires a connection.
        observable.notifyObservers(isNetworkUsable(), isOnWifi());
    }

    /**
     * Every request built here asks for gzip or deflate bodies, which getResponseStream can
     * decode. X-Forwarded-For carries the saved location override when one is set.
     */
    public Request.Builder newRequestBuilder() {
        Request.Builder builder = new Request.Builder();
        builder.header("Accept-Encoding", "gzip, deflate");

        if (locationOverride != null) {
            builder.header("X-Forwarded-For", locationOverride);
        }
        return builder;
    }


    /**
     * Returns "a-" followed by 8 characters drawn from 36 lowercase letters and digits, 10
     * characters in all; synchronized so callers take turns with the shared Random.
     */
    public static synchronized String createRequestId() {
        StringBuilder sb = new StringBuilder(10);
        sb.append("a-");

        final String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < 8; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }

        return sb.toString();
    }

    public static final Random random = new Random();

    public void logWebRequest(String url) {
        // Requests under one fixed beacon prefix are not logged.
        if (url.startsWith("https://beacon.example/")) {
            // skip this
            return;
        }
        log.debug("web request: %s", url);
    }

    public void logNetworkInfo() {
        logNetworkStatus("network info");
    }

    /**
     * Wraps an Rx stream so backgroundRequestCount rises by one on each subscription and falls by
     * one when the stream completes or errors; the URL appears in the verbose log lines.
     */
    public <T> rx.Observable.Transformer<T, T> trackBackgroundRequest(final String url) {
        return new rx.Observable.Transformer<T, T>() {
            @Override
            public rx.Observable<T> call(rx.Observable<T> observable) {
                return observable.doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        int startingTotal = backgroundRequestCount.addAndGet(1);
                        log.verbose("Starting background request, count is %s (%s)", startingTotal, url);
                    }
                }).doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        int endingTotal = backgroundRequestCount.decrementAndGet();
                        log.verbose("Ending background request, count is %s (%s)", endingTotal, url);
                    }
                });
            }
        };
    }
}
