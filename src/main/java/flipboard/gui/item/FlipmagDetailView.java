/*
 * Shows a web-rendered, paginated article inside a flipping container, mixing pages drawn from a
 * WebView with native page views kept in pageViews. The constructor inflates a layout, picks the
 * source URL and sets up the WebView, but the URL waits in pendingUrl until the first onLayout,
 * when loadFlipmag loads it, measures page sizes and pushes settings through the Flipmag
 * interface. Custom-scheme URLs requested by the page reach the inner FlipmagWebViewClient, which
 * sends audio commands to the audio manager or an external player, records social-bar styles,
 * opens video, image and HTML screens, serves bundled fonts and ends loading when pagination
 * finishes. The flipping container calls getPageCount, setCurrentPage and drawPage, which map an
 * absolute page position either to a native view or to an offset slice of the WebView.
 * touchBlocked, socialBarStyles and sourceMagazineUrls are shared between these paths.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import flipboard.activities.DetailActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.ImagePopupActivity;
import flipboard.activities.VideoActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.flipping.FLViewIntf;
import flipboard.app.flipping.FlippableChild;
import flipboard.app.flipping.FlippingContainer;
import flipboard.cn.R;
import flipboard.goldengate.api.Callback;
import flipboard.gui.DetailPageLoadingListener;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLToast;
import flipboard.gui.FLViewFlipper;
import flipboard.gui.FLWebView;
import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializable;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Account;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.ItemUtil;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.FLMediaPlayer;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.HttpUtil;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;
import flipboard.usage.UsageTracker;
import flipboard.util.ActivityUtil;
import flipboard.util.FLWebViewClient;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;
import flipboard.util.MeteringHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

/**
 * Displays a successfully fetched flipmag.
 */
public class FlipmagDetailView extends FLViewFlipper implements DetailView, FLViewIntf, FlippableChild {
    /**
     * Shared static logger, also used by the static FLBridge class, which has no outer instance.
     */
    public static final Log log = Log.getLog("flipmag");

    public final FlipboardManager flipboardManager;
    public Flipmag flipmag;
    public final FLAudioManager audioManager;
    /**
     * Created on the first audio request handled by the web view client and registered once with
     * audioManager; onDetachedFromWindow unregisters it.
     */
    public Observer<FLAudioManager, FLAudioManager.AudioMessage, Object> audioObserver;
    public DetailPageLoadingListener loadingListener;
    public int nextViewIndex;
    /**
     * Set true in the constructor and cleared only by stopLoading, which runs on
     * pagination-did-finish or a load error; while it is true, shouldOverrideUrlLoading swallows
     * every navigation.
     */
    public boolean touchBlocked;
    /**
     * Enabled by the "flipmag_to_flipmag_links" preference. It gates fetchSourceMagazines,
     * requestStringCallbacks and the magazine branch of openExternalUrl.
     */
    public boolean flipmagToFlipmagLinks = false;
    /**
     * Found only in the orientation-locked (tablet) layout, so it stays null otherwise; drawPage
     * checks for null.
     */
    public View closeCorner;

    public FeedItem feedItem;

    /**
     * Stays 1 until the constructor reads the display density; it converts pixel sizes to
     * density-independent units.
     */
    public float density = 1f;

    /**
     * Serialized, so onNext and onCompleted may come from any thread. It replays up to two events,
     * so a subscriber that arrives after pagination finished still receives true and then
     * completion.
     */
    public Subject<Boolean, Boolean> pageLoadSubject = ReplaySubject.<Boolean>createWithSize(2).toSerialized();

    /**
     * WebView width in density-independent units, rounded up in loadFlipmag; for example 1080 px
     * at density 2.75 gives 392.7, which becomes 393.
     */
    public float scaledWidth;

    public float scaledHeight;

    /**
     * Pixel size of the WebView, captured in loadFlipmag. It stays 0 until the first layout, and
     * drawPage and setCurrentPage use it as the page stride.
     */
    public float viewHeight = 0f;
    public float viewWidth = 0f;

    /**
     * Full scrollable content size in pixels, supplied through the setters. getPageCount divides
     * it by the view size to count web pages.
     */
    public float contentHeight = 0f;
    public float contentWidth = 0f;

    /**
     * Takes an int but stores a float, so the division in getPageCount is done in floating point.
     */
    public void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
    }

    public void setContentWidth(int contentWidth) {
        this.contentWidth = contentWidth;
    }

    /**
     * Absolute page position, counting native and web pages together, last passed to
     * setCurrentPage.
     */
    public int currentPage;

    /**
     * Native pages keyed by their absolute page position. Every other position is a web page,
     * whose web-only index is the position minus the number of native keys below it.
     */
    public SparseArray<View> pageViews = new SparseArray<>();

    public View loadingIndicator;
    public FLBusyView busyView;
    public SharedPreferences preferences;

    /**
     * Passed on as the source of the flipmag_load performance timing.
     */
    public String source;
    /**
     * Makes loadFlipmag send setVisibleToUser(true) at most once for this view.
     */
    public boolean visibilityReported = false;
    /**
     * Maps web page index to a style string from the set-socialbar-styles message; drawPage skips
     * the close corner for pages whose style is "hidden".
     */
    public Map<Integer, String> socialBarStyles;
    /**
     * Maps a link URL to its source magazine URL. fetchSourceMagazines creates and fills it
     * asynchronously, and openExternalUrl reads it.
     */
    public Map<String, String> sourceMagazineUrls;
    /**
     * URLs for which fetchSourceMagazines requests source magazines; null or empty means no
     * requests are made.
     */
    public List<String> magazineUrls;

    public FLWebView webView;
    /**
     * Set in the constructor and consumed by the first onLayout, so loadFlipmag runs only after
     * the WebView has a real size.
     */
    public String pendingUrl;

    /**
     * Scans every native page key, so the cost is linear in pageViews. Example: with keys {2, 5}
     * and pageIndex 6 the count is 2, so position 6 is web page 4.
     */
    public int countPagesBefore(int pageIndex) {
        int count = 0;
        int pagesToBeCounted = pageViews.size();
        for (int i = 0; i < pagesToBeCounted; i++) {
            if (pageViews.keyAt(i) < pageIndex) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void drawPage(Canvas canvas, int index) {
        // A native page draws itself. Otherwise the WebView is shifted so the slice for this page
        // lands at the canvas origin.
        View pageView = pageViews.get(index);
        if (pageView != null) {
            pageView.draw(canvas);
        } else {
            canvas.save();
            // Example: with native pages at 2 and 5, position 4 gives 4 - 1 = web page 3, which is
            // 3 * viewHeight pixels down the WebView.
            int pageIndex = index - countPagesBefore(index);
            // Orientation-locked layouts page horizontally by viewWidth; others page vertically by
            // viewHeight. For example, with viewHeight 1800, page 3 translates by -5400.
            if (FlipboardApplication.instance.isOrientationLocked()) {
                canvas.translate(-viewWidth * pageIndex, 0);
            } else {
                canvas.translate(0, -viewHeight * pageIndex);
            }
            webView.draw(canvas);
            // Restored before the corner is drawn, so the corner sits at its own position and not
            // inside the shifted slice.
            canvas.restore();
            // The corner is drawn for a web page unless its style is exactly "hidden"; pages with
            // no entry still get the corner. The lookup uses the web page index, not the absolute
            // position.
            if (FlipboardApplication.instance.isOrientationLocked() &&
                    (!socialBarStyles.containsKey(pageIndex) || !socialBarStyles.get(pageIndex).equals("hidden"))) {
                if (closeCorner != null) {
                    closeCorner.draw(canvas);
                }
            }
        }
    }

    /**
     * A content service takes precedence and yields the user's subscription-state HTML for it. The
     * item's own end-of-article HTML is used only when the config flag allows it. Returns null if
     * feedItem is null or neither source applies.
     */
    public final String getEndOfArticleHtml() {
        String endOfArticleHTMLContent = null;
        if (feedItem != null) {
            if (!JavaUtil.isBlank(feedItem.contentService)) {
                endOfArticleHTMLContent = FlipboardManager.instance.getUser().getSubscriptionStateHtml(feedItem.contentService);
            } else if (!JavaUtil.isBlank(feedItem.endOfArticleHTML) && FlipboardManager.instance.getConfigSetting().EnableItemEndOfArticleHTML) {
                endOfArticleHTMLContent = feedItem.endOfArticleHTML;
            }
        }
        return endOfArticleHTMLContent;
    }

    @Override
    public int getPageCount() {
        float width;
        float height;
        if (FlipboardApplication.instance.isOrientationLocked()) {
            width = contentWidth;
            height = viewWidth;
        } else {
            width = contentHeight;
            height = viewHeight;
        }
        return Math.round(width / height) + pageViews.size();
    }

    /**
     * Posts to the main thread, so flipmag is always called on the UI thread whatever thread the
     * observer fires on. States other than the four listed are ignored.
     */
    public void onPlayerStateChanged(final String url, final FLMediaPlayer.PlayerState state) {
        log.info("got playerstate changed with %s", state);
        FlipboardManager.instance.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case PREPARED:
                        flipmag.onAudioPrepared(url);
                        break;
                    case STARTED:
                        flipmag.onAudioStarted(url);
                        break;
                    case PAUSED:
                        flipmag.onAudioPaused(url);
                        break;
                    case STOPPED:
                        flipmag.onAudioStopped(url);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public static class FLBridge {
        @JavascriptInterface
        public void log(String msg) {
            log.info("androidjs.log %s", msg);
        }
    }

    /**
     * Ends the activity's loading state and also lifts the navigation block held by touchBlocked.
     */
    public void stopLoading() {
        if (loadingListener != null) {
            loadingListener.stopLoading();
        }
        touchBlocked = false;
    }

    /**
     * True whenever the parent is not a FlippingContainer, including a null parent. In the
     * constructor the view is not yet attached, so this returns true there.
     */
    public boolean isVisibleInContainer() {
        return !(getParent() instanceof FlippingContainer) || ((FlippingContainer) getParent()).isVisible();
    }

    public final void notifyLoadingListener() {
        if (loadingListener != null) {
            loadingListener.startLoading();
        }
    }

    /**
     * Web view client that handles the flipboard and flipmag bridges.
     */
    public class FlipmagWebViewClient extends FLWebViewClient {

        /**
         * Reads the outer feedItem; the constructor assigns it before setupWebView creates this
         * client, so the client receives the current item.
         */
        public FlipmagWebViewClient(Context context) {
            super(context, FlipmagDetailView.this.feedItem);
        }

        /**
         * The superclass gets the URL first. Whatever it leaves, this method returns true, so
         * every flipboard-scheme URL is consumed even when it matches no branch.
         */
        @Override
        public boolean handleFlipboardScheme(String url, Uri uri, WebView view) throws UnsupportedEncodingException {
            log.info("processflipboardBridge %s", url);
            if (super.handleFlipboardScheme(url, uri, view)) {
                return true;
            }
            if (url.startsWith("//audio")) {
                FLAudioManager.log.info("uri %s", uri);
                String audioUrl = uri.getQueryParameter("audioURL");
                FLAudioManager.log.info("audioUrl %s", audioUrl);
                String streamUrl = null;
                // Falls back to cutting the raw string when the Uri gives no audioURL: 9 is the
                // length of "audioURL=", and the value runs to the next "&" or the end. Example:
                // "//audio?x&audioURL=a.mp3" yields "a.mp3". This path does no URL decoding.
                if (audioUrl == null && url.contains("audioURL=")) {
                    int audioUrlStart = url.indexOf("audioURL=") + 9;
                    if (audioUrlStart > -1) {
                        int audioUrlEnd = url.indexOf("&", audioUrlStart);
                        if (audioUrlEnd > -1) {
                            streamUrl = url.substring(audioUrlStart, audioUrlEnd);
                        } else {
                            streamUrl = url.substring(audioUrlStart);
                        }
                    }
                } else if (audioUrl != null) {
                    // A malformed percent escape makes decode throw IllegalArgumentException; it
                    // is logged and streamUrl stays null.
                    try {
                        streamUrl = URLDecoder.decode(audioUrl, "UTF-8");
                    } catch (IllegalArgumentException e) {
                        Log.main.error(e);
                    }
                }

                FLAudioManager.log.info("audioUrl %s - streamUrl %s", audioUrl, streamUrl);

                String action = uri.getQueryParameter("action");
                // The same manual fallback for action, where 7 is the length of "action=". It is
                // skipped when the URL starts with "//audio?title=".
                if (action == null && !url.startsWith("//audio?title=")) {
                    int start = url.indexOf("action=");
                    if (start > -1) {
                        start += 7;
                        int end = url.indexOf("&", start);
                        if (end > -1) {
                            action = url.substring(start, end);
                        } else {
                            action = url.substring(start);
                        }
                    }
                }

                FLAudioManager.log.info("audioUrl %s - action %s", audioUrl, action);
                // With neither a stream nor an action, a failure toast is shown and the request
                // goes no further.
                if (streamUrl == null && action == null) {
                    String message = getResources().getString(R.string.audio_error_message_audio_may_no_longer_be_available);
                    FLToast.showFailureToast((FlipboardActivity) getContext(), message);
                    return true;
                }
                if (audioManager == null) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(streamUrl), "audio/*");
                    getContext().startActivity(intent);
                    flipmag.onExternalAudioLaunched();
                } else {
                    // The observer is built once and captures the stream URL of the first request;
                    // every later player-state change is reported to flipmag with that same URL.
                    if (audioObserver == null) {
                        final String audioUrlFinal = streamUrl;
                        audioObserver = new Observer<FLAudioManager, FLAudioManager.AudioMessage, Object>() {
                            @Override
                            public void onChanged(FLAudioManager observable, FLAudioManager.AudioMessage message, Object arg) {
                                switch (message) {
                                    case PLAYERSTATE_CHANGED:
                                        onPlayerStateChanged(audioUrlFinal, (FLMediaPlayer.PlayerState) arg);
                                        break;
                                    case PLAYER_ERROR:
                                        // Error toasts appear only while the hosting
                                        // FlipboardActivity is active. The message depends on
                                        // whether the network can be used at the time of the
                                        // error.
                                        if (getContext() instanceof FlipboardActivity) {
                                            FlipboardActivity activity = (FlipboardActivity) getContext();
                                            if (activity.isActive()) {
                                                if (!NetworkManager.instance.canUseNetwork()) {
                                                    String message1 = getContext().getString(R.string.audio_error_message_check_internet_connection);
                                                    FLToast.showFailureToast(activity, message1);
                                                } else {
                                                    String message1 = getContext().getString(R.string.audio_error_title_unable_to_play_item);
                                                    FLToast.showFailureToast(activity, message1);
                                                }
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };
                        audioManager.addObserver(audioObserver);
                    }
                    // No action means play: an audio item found in feedItem is preferred,
                    // otherwise the raw stream plays with the title and artist query parameters.
                    // "pause" pauses, an empty action resumes, and any other action is ignored.
                    if (action == null) {
                        FeedItem audioItem = feedItem.getAudioItem(streamUrl);
                        if (audioItem != null) {
                            audioManager.playItem(audioItem, flipboardManager.getUser().getSection(feedItem.sectionID), "playFromFlipmag");
                        } else {
                            audioManager.playStream(streamUrl, uri.getQueryParameter("title"), uri.getQueryParameter("artist"), "playFromFlipmag");
                        }
                    } else if (action.equals("pause")) {
                        audioManager.pause("pauseFromFlipmag");
                    } else if (action.equals("")) {
                        audioManager.resume(streamUrl, "playFromFlipmag");
                    }
                }
            }
            return true;
        }

        @Override
        public boolean handleFlipmagScheme(String url, Uri uri, WebView view) throws UnsupportedEncodingException {
            if (super.handleFlipmagScheme(url, uri, view)) {
                return true;
            }
            logger.info("processFlipmagBridge - %s", url);
            if (url.startsWith("//update-pagecount?pageCount=")) {
                try {
                    // The parsed count is only logged. A non-numeric value throws first, so
                    // refreshPageCallbacks is skipped in that case.
                    int pageCount = Integer.parseInt(url.substring(29));
                    logger.info("update pagecount for %d", pageCount);
                    refreshPageCallbacks();
                } catch (NumberFormatException e) {
                    logger.error(e);
                }
            } else if (url.startsWith("//update-pageindex?pageIndex=")) {
                try {
                    int index = Integer.parseInt(url.substring(29));
                    logger.info("update page index for %d", index);
                } catch (NumberFormatException e) {
                    logger.error(e);
                }
            } else if (url.startsWith("//update-snapshot?pageIndex=")) {
                try {
                    int index = Integer.parseInt(url.substring(28));
                    logger.info("update snapshot for %d", index);
                } catch (NumberFormatException e) {
                    logger.error(e);
                }
            } else if (url.startsWith("//update-stats?stats=")) {
                // stats updates are ignored
            } else if (url.startsWith("//set-socialbar-styles?barstyles=")) {
                try {
                    // The payload is URL-decoded JSON keyed by page index; for example
                    // {"0":"hidden"} maps page 0 to "hidden". A key that is not an integer throws
                    // and stops the loop, but entries already stored remain.
                    JSONObject json = new JSONObject(URLDecoder.decode(url.substring(33), "UTF-8"));
                    Iterator<String> keyIterator = json.keys();
                    while (keyIterator.hasNext()) {
                        String key = keyIterator.next();
                        socialBarStyles.put(Integer.parseInt(key), json.get(key).toString());
                    }
                } catch (Exception e) {
                    Log.main.error(e);
                }

            } else if (url.startsWith("//request-jsonp?url=")) {
                try {
                    logger.info("request jsonp with %s", URLDecoder.decode(url.substring(20), "UTF-8"));
                } catch (IllegalArgumentException e) {
                    Log.main.error(e);
                }
            } else if (url.equals("pagination-did-finish")) {
                stopLoading();
                refreshPageCallbacks();
                if (flipmagToFlipmagLinks) {
                    requestStringCallbacks();
                }
                pageLoadSubject.onNext(true);
                pageLoadSubject.onCompleted();
            } else if (url.equals("pageready")) {
                System.out.println("Page ready");
                // The timing is sent only when the last tracked item id is this item and a start
                // time is recorded. Resetting the time to 0 means one load is reported once.
                String itemId = UsageTracker.lastItemId;
                boolean matchesItem = itemId != null && feedItem != null && feedItem.id.equals(itemId);
                if (matchesItem && UsageTracker.lastTrackedTime > 0) {
                    long performanceMillis = System.currentTimeMillis() - UsageTracker.lastTrackedTime;
                    String url1 = webView != null ? webView.getUrl() : null;
                    FlipboardUsageManager.submitPerformanceTiming(UsageEvent.EventAction.timing, "flipmag_load", null, feedItem.sectionID, source, feedItem.partnerID, url1, performanceMillis);
                    UsageTracker.lastTrackedTime = 0;
                }
            } else if (url.startsWith("//play-video")) {
                String videoUrl = url.substring(12);
                String format = "video";
                if (videoUrl.endsWith(".mp4") || videoUrl.contains("html5")) {
                    format = "h264";
                }
                Uri videoUri = Uri.parse("flvideo://" + format + videoUrl);
                Intent intent = new Intent(getContext(), VideoActivity.class);
                intent.putExtra("uri", videoUri);
                getContext().startActivity(intent);
            } else if (url.startsWith("//showHTML")) {
                logger.info("FLBridge showHtml %s", url);
                Intent i = ActivityUtil.INSTANCE.createItemIntent(getContext(), null, null, true, false, "detail");
                // Everything after "//showHTML?url=" is passed as-is, without decoding, to a new
                // detail screen.
                i.putExtra("flipmag_show_html", url.replace("//showHTML?url=", ""));
                getContext().startActivity(i);
            } else if (url.startsWith("//showImage")) {
                try {
                    String imageUrl = uri.getQueryParameter("url");
                    logger.info("FLBridge showImage %s, imageUrl %s", url, imageUrl);
                    String rectangle = uri.getQueryParameter("clientRect");
                    // Without a clientRect the image opens in the detail view. With one, its
                    // CSS-pixel rectangle is scaled to screen pixels; for example left 10 and
                    // width 100 at density 3 give a Rect from 30 to 330.
                    if (rectangle == null) {
                        openImage(imageUrl);
                    } else {
                        try {
                            JSONObject clientRect = new JSONObject(rectangle);
                            Context context = FlipmagDetailView.this.getContext();
                            float density = context.getResources().getDisplayMetrics().density;
                            int left = (int) (clientRect.getInt("left") * density);
                            int top = (int) (clientRect.getInt("top") * density);
                            int width = (int) (clientRect.getInt("width") * density);
                            int height = (int) (clientRect.getInt("height") * density);
                            Rect imageRect = new Rect(left, top, left + width, top + height);
                            Intent intent = new Intent(FlipmagDetailView.this.getContext(), ImagePopupActivity.class);
                            intent.putExtra("extra_image_url", imageUrl);
                            intent.putExtra("extra_source_url", feedItem.getSourceURL());
                            intent.putExtra("extra_image_rect", imageRect);
                            intent.putExtra("extra_background_color", FlipmagDetailView.this.getResources().getColor(R.color.background_light));
                            FlipmagDetailView.this.getContext().startActivity(intent);
                            // The context is cast to Activity to turn off the transition animation
                            // for the popup; malformed rectangle JSON falls back to openImage.
                            Activity activity = (Activity) context;
                            activity.overridePendingTransition(0, 0);
                        } catch (JSONException e) {
                            logger.error(e);
                            openImage(imageUrl);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    Log.main.error(e);
                }
            }
            return true;
        }

        /**
         * Serves bundled fonts when the page requests them.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webview, String url) {
            // Feed the fonts from the assets if they're requested.
            if (url.contains("/assets/fonts/")) {
                // The font name is the last path segment. If that file is not among the bundled
                // fonts, the .otf/.ttf extension is swapped; for example Serif.otf is tried, then
                // Serif.ttf. A name with neither extension is checked twice unchanged, then falls
                // through to the superclass.
                try {
                    String fontName = url.substring(url.lastIndexOf("/") + 1);
                    if (hasFontAsset(fontName)) {
                        return new WebResourceResponse("text/css", "UTF-8", getContext().getAssets().open("fonts/" + fontName));
                    }

                    // If the requested font is not present in assets, try the other extension (otf or ttf)
                    String requestedFont;
                    if (fontName.endsWith(".otf")) {
                        requestedFont = fontName.replace(".otf", ".ttf");
                    } else {
                        requestedFont = fontName.replace(".ttf", ".otf");
                    }
                    if (hasFontAsset(requestedFont)) {
                        return new WebResourceResponse("text/css", "UTF-8", getContext().getAssets().open("fonts/" + requestedFont));
                    }
                } catch (IOException e) {
                    Log.main.error(e);
                }
            }
            return super.shouldInterceptRequest(webview, url);
        }

        /**
         * Lists the assets "fonts" directory on every call, so each font request reads the asset
         * listing again.
         */
        public final boolean hasFontAsset(String font) throws IOException {
            List<String> fontList = Arrays.asList(getResources().getAssets().list("fonts"));
            return fontList.contains(font);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            logger.info("load url %s - %s", url, touchBlocked);

            // The add-to-cart event is recorded before the superclass check, so it is counted even
            // when the superclass handles the URL.
            if (url != null && url.contains("flipCart=1")) {
                FlipboardManager.instance.incrementOpenCount();
                UsageEvent.create(UsageEvent.EventAction.add_to_cart, UsageEvent.EventCategory.general)
                        .set(UsageEvent.CommonEventData.item_partner_id, feedItem.getPartnerID())
                        .set(UsageEvent.CommonEventData.url, feedItem.sourceURL)
                        .set(UsageEvent.CommonEventData.item_id, feedItem.id)
                        .submit();
            }
            if (super.shouldOverrideUrlLoading(view, url)) {
                return true;
            }
            // Every path returns true, so the WebView never navigates away from the article
            // itself.
            if (touchBlocked) {
                // don't let the webview load any urls while loading.
                return true;
            } else {
                openExternalUrl(url);
                return true;
            }
        }

        public void openExternalUrl(String url) {
            // A link opens as another flipmag only when runnable tracking is on, the preference is
            // enabled and a source magazine is already known for that exact URL; otherwise it
            // opens as a detail URL in the item's section.
            if (FlipboardManager.instance.trackRunnables && flipmagToFlipmagLinks && sourceMagazineUrls != null && sourceMagazineUrls.containsKey(url)) {
                FlipboardUtil.openFlipmagArticle(getContext(), sourceMagazineUrls.get(url));
            } else {
                FlipboardUtil.openDetailUrlFrom(getContext(), url, feedItem.sectionID);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            log.info("onPageFinished %s", url);
            // After a page finishes loading, the page count and index are requested again, and
            // source magazine lookups start when the preference is on.
            refreshPageCallbacks();
            if (flipmagToFlipmagLinks) {
                fetchSourceMagazines();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            log.info("Error code: %d - %s", errorCode, description);
            super.onReceivedError(view, errorCode, description, failingUrl);
            logger.info("Error code: %d - %s", errorCode, description);
            // Loading also ends on an error, so the spinner stops and touchBlocked is cleared even
            // though pagination never finished.
            stopLoading();
        }
    }

    /**
     * Width and height in density-independent units, serialized to JSON for the page.
     */
    public static class Size extends JsonSerializable {
        public final float width;
        public final float height;

        public Size(float width, float height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Page sizes for both orientations, sent together so the page can lay out either one.
     */
    public static class PageSizes extends JsonSerializable {
        public final Size portrait;
        public final Size landscape;

        public PageSizes(Size portrait, Size landscape) {
            this.portrait = portrait;
            this.landscape = landscape;
        }
    }

    /**
     * Commands and queries sent to the article page. loadFlipmag sets most of the options, and the
     * request methods return results through callbacks.
     */
    public interface Flipmag {
        void onPageLoaded();
        void setSectionHeaderVisible(boolean sectionHeaderVisible);
        void setSocialBarVisible(boolean socialBarVisible);
        void requestPageCount(Callback<Integer> callback);
        void requestPageIndex(Callback<Integer> callback);
        void setAudioProgress(int audioProgress);
        void setAudioTitle(String title);
        void setAudioState(int state);
        void onAudioPrepared(String url);
        void onAudioStarted(String url);
        void onAudioPaused(String url);
        void onAudioStopped(String url);
        void setBridgeEnabled(boolean enabled);
        void setNavigationEnabled(boolean enabled);
        void setFlippingEnabled(boolean enabled);
        void setScrollEnabled(boolean enabled);
        void setZoomEnabled(boolean enabled);
        void setPagingEnabled(boolean enabled);
        void setHitRectsEnabled(boolean enabled);
        void setTouchEnabled(boolean enabled);
        void setAnimationEnabled(boolean enabled);
        void setContentServiceUrl(String url);
        void setEndOfArticleHtml(String endOfArticleHtml);
        void setAccountToken(String accountToken);
        void setMeteringFooter(MeteringHelper.MeteringFooter footer);
        void setAdsEnabled(boolean enabled);
        void onExternalAudioLaunched();
        void setPageSizes(PageSizes pageSizes);
        void setOrientationDegrees(int orientationDegrees);
        void requestSourceUrl(Callback<String> callback);
        void setTouchBlocked(boolean touchBlocked);
        void onPause();
        void setVisibleToUser(boolean visibleToUser);
        void scrollToPage(int page);
    }

    public FlipmagDetailView(DetailActivity activity, FeedItem feedItem, String source) {
        this(activity, feedItem, null, source);
    }

    /**
     * The activity also serves as the loading listener, so start and stop loading go to it.
     */
    public FlipmagDetailView(DetailActivity activity, FeedItem feedItem, String url, String source) {
        super(activity);
        flipboardManager = FlipboardManager.instance;
        audioManager = flipboardManager.getAudioManager();
        this.loadingListener = activity;
        this.feedItem = feedItem;
        this.source = source;
        this.socialBarStyles = new ArrayMap<>();

        // Orientation-locked devices get the tablet layout, the only one with a close corner.
        if (FlipboardApplication.instance.isOrientationLocked()) {
            inflate(activity, R.layout.detail_item_flipmag_tablet, this);
            closeCorner = findViewById(R.id.close_corner);
        } else {
            inflate(activity, R.layout.detail_item_flipmag, this);
        }

        DetailActivity.populateActionBar(this, feedItem, activity);

        busyView = (FLBusyView) findViewById(R.id.loading_indicator_spinner);

        loadingIndicator = findViewById(R.id.loading_indicator_with_text);
        // Loading is announced only when the view is visible, and touchBlocked starts true, so
        // links cannot navigate until loading ends.
        if (isVisibleInContainer()) {
            notifyLoadingListener();
        }
        touchBlocked = true;

        String type;
        String sourceUrl;
        // An explicit URL has "%26" turned back into "&" and an empty type, so it is never treated
        // as a status item. Without one, the item's type and source magazine URL are used.
        if (url != null) {
            sourceUrl = url.replaceAll("%26", "&");
            type = "";
        } else {
            type = feedItem.type;
            sourceUrl = feedItem.sourceMagazineURL;
        }
        String flipmagURL = ItemUtil.applyFlipmagProxy(sourceUrl);

        density = getResources().getDisplayMetrics().density;
        preferences = FlipboardManager.instance.settingsPrefs;
        if (preferences.getBoolean("flipmag_to_flipmag_links", false)) {
            flipmagToFlipmagLinks = true;
        }

        // Status items and a null proxied URL get no WebView setup, so webView and flipmag stay
        // null; the methods that use them must not be reached in that case.
        if (!"status".equals(type) && flipmagURL != null) {
            setupWebView();
            // Wait for webView to be laid out.
            pendingUrl = flipmagURL;
        }
    }

    /**
     * Must run before loadFlipmag, setCurrentPage, refreshPageCallbacks or onFlipStateChanged,
     * because all of them use webView or flipmag assigned here.
     */
    public void setupWebView() {
        webView = (FLWebView) findViewById(R.id.web_preview);
        webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, @NonNull MotionEvent event) {
                return touchBlocked;
            }
        });
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setPadding(0, 0, 0, 0);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setHapticFeedbackEnabled(false);
        // Consumes every long press, so the WebView's own long-press handling does not run.
        webView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(@NonNull View v) {
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        // Zoom, wide viewport and overview mode are off, so the page lays out at the WebView's own
        // size, which the page sizes sent later rely on.
        webSettings.setPluginState(WebSettings.PluginState.OFF);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Append UA info so web headers reflect Android device
        webSettings.setUserAgentString(webSettings.getUserAgentString() +
                "/" + Build.VERSION.RELEASE +   // release version
                "(" + Build.VERSION.SDK_INT + ")/" + // sdk int
                Build.MANUFACTURER + "/" +
                Build.MODEL);


        /* javascript interface to interact with flipmag */
        FLBridge bridge = new FLBridge();
        // Page script reaches the bridge under this global name.
        webView.addJavascriptInterface(bridge, "FLBridgeAndroid");
        webView.setWebViewClient(new FlipmagWebViewClient(getContext()));

        // Ignore any movements on the webview, this prevents the webview from scrolling.
        webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, @NonNull MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });

        // Every method of this implementation has an empty body.
        flipmag = new Flipmag() {
            @Override
            public void onPageLoaded() {
            }

            @Override
            public void setSectionHeaderVisible(boolean sectionHeaderVisible) {
            }

            @Override
            public void setSocialBarVisible(boolean socialBarVisible) {
            }

            @Override
            public void requestPageCount(Callback<Integer> callback) {
            }

            @Override
            public void requestPageIndex(Callback<Integer> callback) {
            }

            @Override
            public void setAudioProgress(int audioProgress) {
            }

            @Override
            public void setAudioTitle(String title) {
            }

            @Override
            public void setAudioState(int state) {
            }

            @Override
            public void onAudioPrepared(String url) {
            }

            @Override
            public void onAudioStarted(String url) {
            }

            @Override
            public void onAudioPaused(String url) {
            }

            @Override
            public void onAudioStopped(String url) {
            }

            @Override
            public void setBridgeEnabled(boolean enabled) {
            }

            @Override
            public void setNavigationEnabled(boolean enabled) {
            }

            @Override
            public void setFlippingEnabled(boolean enabled) {
            }

            @Override
            public void setScrollEnabled(boolean enabled) {
            }

            @Override
            public void setZoomEnabled(boolean enabled) {
            }

            @Override
            public void setPagingEnabled(boolean enabled) {
            }

            @Override
            public void setHitRectsEnabled(boolean enabled) {
            }

            @Override
            public void setTouchEnabled(boolean enabled) {
            }

            @Override
            public void setAnimationEnabled(boolean enabled) {
            }

            @Override
            public void setContentServiceUrl(String url) {
            }

            @Override
            public void setEndOfArticleHtml(String endOfArticleHtml) {
            }

            @Override
            public void setAccountToken(String accountToken) {
            }

            @Override
            public void setMeteringFooter(MeteringHelper.MeteringFooter footer) {
            }

            @Override
            public void setAdsEnabled(boolean enabled) {
            }

            @Override
            public void onExternalAudioLaunched() {
            }

            @Override
            public void setPageSizes(PageSizes pageSizes) {
            }

            @Override
            public void setOrientationDegrees(int orientationDegrees) {
            }

            @Override
            public void requestSourceUrl(Callback<String> callback) {
            }

            @Override
            public void setTouchBlocked(boolean touchBlocked) {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void setVisibleToUser(boolean visibleToUser) {
            }

            @Override
            public void scrollToPage(int page) {

            }
        };
    }

    public void loadFlipmag(String url) {
        // Called from onLayout, so the WebView already has its final pixel size when the sizes
        // below are read.
        webView.loadUrl(url);

        scaledWidth = (float) Math.ceil(webView.getWidth() / density);
        scaledHeight = (float) Math.ceil(webView.getHeight() / density);
        viewHeight = webView.getHeight();
        viewWidth = webView.getWidth();
        log.info("FlipmagDetailView density %f, w %f, h %f, -> w %f, h %f = %f", density, webView.getWidth(), webView.getHeight(), scaledWidth, scaledHeight, viewHeight);
        boolean isPortait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        final Activity activity = (Activity) this.getContext();

        int displayWidth = AndroidUtil.getDisplayWidth(activity);
        int displayLength = AndroidUtil.getDisplayHeight(activity);
        int statusBarHeight = AndroidUtil.getStatusBarHeight(this.getContext());
        float navBarHeightPort = AndroidUtil.getNavigationBarHeight(activity, 1);
        float navBarHeightLand = AndroidUtil.getNavigationBarHeight(activity, 2);

        log.info("display: width: %s , length: %s", displayWidth, displayLength);
        log.info("status bar height: %s", statusBarHeight);
        log.info("nav bar height: port: %s , land: %s", navBarHeightPort, navBarHeightLand);

        float portraitPageWidth;
        float portraitPageHeight;
        float landscapePageWidth;
        float landscapePageHeight;

        // The current orientation uses the WebView's real size. The other orientation is estimated
        // from the display minus the status bar and that orientation's navigation bar; for
        // example, in portrait on a 1080x2340 display with a 75-pixel status bar and no landscape
        // nav bar, landscape is 2340 by 1005 pixels.
        if (isPortait) {
            portraitPageWidth = webView.getWidth();
            portraitPageHeight = webView.getHeight();
            landscapePageWidth = displayLength;
            landscapePageHeight = displayWidth - statusBarHeight - navBarHeightLand;
        } else {
            portraitPageWidth = displayWidth;
            portraitPageHeight = displayLength - statusBarHeight - navBarHeightPort;
            landscapePageWidth = webView.getWidth();
            landscapePageHeight = webView.getHeight();
        }

        log.info("page sizes: port: %s x %s , land: %s x %s", portraitPageWidth, portraitPageHeight, landscapePageWidth, landscapePageHeight);

        // adjust for density
        portraitPageHeight /= density;
        portraitPageWidth /= density;
        landscapePageHeight /= density;
        landscapePageWidth /= density;

        PageSizes pageSizes = new PageSizes(new Size(portraitPageWidth, portraitPageHeight), new Size(landscapePageWidth, landscapePageHeight));
        log.info("page sizes (modified): %s", pageSizes);

        flipmag.setPageSizes(pageSizes);

        // 0 degrees for portrait, 90 for any other orientation.
        flipmag.setOrientationDegrees(isPortait ? 0 : 90);

        flipmag.setTouchEnabled(true);
        flipmag.setBridgeEnabled(true);
        flipmag.setSocialBarVisible(true);
        flipmag.setSectionHeaderVisible(true);
        flipmag.setNavigationEnabled(true);
        flipmag.setFlippingEnabled(true);
        flipmag.setTouchBlocked(true);
        flipmag.setZoomEnabled(true);
        flipmag.setAnimationEnabled(true);
        flipmag.setPagingEnabled(true);
        flipmag.setAdsEnabled(true);

        MeteringHelper.MeteringFooter meteringFooter = MeteringHelper.getMeteringFooter(getContext(), feedItem);
        if (meteringFooter != null) {
            flipmag.setMeteringFooter(meteringFooter);
        }

        // Ad hit rectangles are shown only when the "show_hitrects_for_ads" preference is set.
        if (preferences.getBoolean("show_hitrects_for_ads", false)) {
            flipmag.setHitRectsEnabled(true);
        }

        // Only for articles whose partner id is "ft": the token comes from the user's matching
        // account, and an empty token is sent as null.
        if (feedItem.article != null && feedItem.article.partnerID != null && feedItem.article.partnerID.equals("ft")) {
            Account account = FlipboardManager.instance.getUser().getAccount("ft");
            if (account != null) {
                String ftAccountToken = account.getMeta().accessToken;
                flipmag.setAccountToken(ftAccountToken != null && ftAccountToken.length() > 0 ? ftAccountToken : null);
            }
        }

        // True is sent only the first time the view is visible; any later call, even while
        // visible, sends false.
        if (isVisibleInContainer() && !visibilityReported) {
            visibilityReported = true;
            flipmag.setVisibleToUser(true);
        } else {
            flipmag.setVisibleToUser(false);
        }

        String contentServiceUrl = getContentServiceUrl();
        // An empty or missing content service URL is sent as null.
        flipmag.setContentServiceUrl(contentServiceUrl != null && contentServiceUrl.length() > 0 ? contentServiceUrl : null);

        String endOfArticleHtml = getEndOfArticleHtml();
        if (endOfArticleHtml != null && endOfArticleHtml.length() > 0) {
            flipmag.setEndOfArticleHtml(endOfArticleHtml);
        }

        flipmag.setScrollEnabled(true);
        // Audio state is synced only when a song is loaded on a connected manager: state 3 when
        // playing, 2 when paused, 1 otherwise. Progress is the position divided by 1000 with
        // integer division, for example 95500 becomes 95, and is 0 unless playing.
        if (audioManager != null && audioManager.isConnected()) {
            if (audioManager.getCurrentSong() != null) {
                flipmag.setAudioTitle(audioManager.getCurrentSong().title);
                int state = 1;
                if (audioManager.isPlaying()) {
                    state = 3;
                } else if (audioManager.isPaused()) {
                    state = 2;
                }
                flipmag.setAudioState(state);
                int progress = 0;
                if (audioManager.isPlaying()) {
                    progress = audioManager.getCurrentPosition() / 1000;
                }
                flipmag.setAudioProgress(progress);
            }
        }
    }

    /**
     * Unregisters the audio observer so player events no longer reach a detached view, and pauses
     * the WebView.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (audioManager != null && audioObserver != null) {
            audioManager.removeObserver(audioObserver);
        }
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * Every child is laid out to fill this view, so the WebView and native pages stack, with
     * setDisplayedChild choosing which one shows.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int childCount = getChildCount();
        while (--childCount >= 0) {
            getChildAt(childCount).layout(0, 0, right - left, bottom - top);
        }
        // The deferred URL loads on the first layout only; clearing it keeps later layouts from
        // reloading.
        if (pendingUrl != null) {
            loadFlipmag(pendingUrl);
            pendingUrl = null;
        }
    }

    /**
     * Sends one request per URL, URL-encoded, while the map key stays the raw URL. A result is
     * stored only when "success" is true and sourceMagazineURL is present; failures are only
     * logged.
     */
    public void fetchSourceMagazines() {
        if (magazineUrls != null && !magazineUrls.isEmpty()) {
            for (final String url : magazineUrls) {
                if (sourceMagazineUrls == null) {
                    sourceMagazineUrls = new ArrayMap<>();
                }
                Flap.TypedResultObserver<Map<String, Object>> observer = new Flap.TypedResultObserver<Map<String, Object>>() {
                    @Override
                    public void notifySuccess(Map<String, Object> result) {
                        log.info("notifySuccess %s for url %s", result, url);
                        if (JavaUtil.getBoolean(result, "success", false) && JavaUtil.getString(result, "sourceMagazineURL", null) != null) {
                            // Results are written while holding a lock on the map itself.
                            synchronized (sourceMagazineUrls) {
                                sourceMagazineUrls.put(url, JavaUtil.getString(result, "sourceMagazineURL", null));
                            }
                        }
                    }

                    @Override
                    public void notifyFailure(String message) {
                        log.info("notifyFailure %s for url %s", message, url);
                    }
                };
                FlipboardManager manager = FlipboardManager.instance;
                manager.requestSourceMagazineUrl(manager.getUser(), HttpUtil.urlEncodeUtf8(url), observer);
            }
        }
    }

    /**
     * Returns the subscribe link of the item's configured content service, or null when there is
     * no item, no content service or no config entry for it.
     */
    public final String getContentServiceUrl() {
        String contentServiceUrl = null;
        if (feedItem != null && feedItem.contentService != null) {
            // The content service's own page: where its subscription is taken out.
            ConfigService service = FlipboardManager.instance.getConfigService(feedItem.contentService);
            contentServiceUrl = service != null ? service.subscribeWebLink : null;
        }
        return contentServiceUrl;
    }

    /**
     * Requests the page count and index; both callbacks ignore the values they receive.
     */
    public void refreshPageCallbacks() {
        flipmag.requestPageCount(new Callback<Integer>() {
            public void onSuccess(Integer count) {
            }
        });

        flipmag.requestPageIndex(new Callback<Integer>() {
            public void onSuccess(Integer current) {
            }
        });
    }

    public void requestStringCallbacks() {
        flipmag.requestSourceUrl(new Callback<String>() {
            public void onSuccess(String sourceUrl) {
                log.info("got requestSourceUrl %s", sourceUrl);
            }
        });
    }

    @Override
    public void onFlipStateChanged(boolean isFlipping, final int newTranslationY) {
        // Tells the page it is loaded when a flip starts with no vertical translation.
        if (isFlipping && newTranslationY == 0) {
            flipmag.onPageLoaded();
        }
    }

    /**
     * Opens the given image in the detail view.
     */
    public void openImage(String imageUrl) {
        // Requires the context to be a FlipboardActivity; the detail screen opens in the item's
        // section with a fade transition.
        FlipboardActivity activity = (FlipboardActivity) getContext();
        Intent i = ActivityUtil.INSTANCE.createItemIntent(activity, null, feedItem.sectionID, false, false, "detail");
        i.putExtra("detail_image_url", imageUrl);
        getContext().startActivity(i);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void setCurrentPage(int position) {
        // Example: with native pages at {2, 5}, position 5 shows child 2 (offset 1 + 1), while
        // position 4 shows child 0 and scrolls to web page 3. When orientation is locked, the
        // WebView is also scrolled horizontally by 3 * viewWidth.
        currentPage = position;
        View pageView = pageViews.get(position);
        int offset = countPagesBefore(position);
        int pageIndex = position - offset;
        int childCount = 0;
        if (pageView != null) {
            childCount = offset + 1;
        }
        setDisplayedChild(childCount);
        if (pageView == null) {
            flipmag.scrollToPage(pageIndex);
            if (FlipboardApplication.instance.isOrientationLocked()) {
                webView.scrollTo((int) (pageIndex * viewWidth), 0);
            }
        }
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public FeedItem getItem() {
        return feedItem;
    }

    @Override
    public View getView() {
        return this;
    }

    public void onPageVisible() {
        // Calls flipmag.onPause, so it requires setupWebView to have run.
        flipmag.onPause();
    }

    @Override
    public void setNextViewIndex(int newViewIndex) {
        this.nextViewIndex = newViewIndex;
    }

    public int getNextViewIndex() {
        return nextViewIndex;
    }

    /**
     * Exposes the subject as an Observable only, so callers can subscribe but cannot emit.
     */
    public rx.Observable<Boolean> getPageLoadObservable() {
        return pageLoadSubject.asObservable();
    }
}
