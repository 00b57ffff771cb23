/*
 * Lets a WebView load page resources from local loaders instead of the network, and decides where
 * each navigation goes. shouldInterceptRequest goes local when the network is unusable, when
 * preloaded content is allowed, or for image URLs when image sharing is allowed. Offline,
 * resolveFlipmagUrl swaps a Flipmag script URL for the last one seen online. createCachedResponse
 * fetches the bytes and adds them to the counters in ItemUtil. shouldOverrideUrlLoading sends each
 * URL to the deep-link router, an external app, a scheme handler, an email intent, the video
 * screen or a view-with-app intent, and otherwise lets the WebView load it.
 */
package flipboard.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.applog.tracker.Tracker;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.VideoActivity;
import flipboard.app.DeepLinkRouter;
import flipboard.cn.R;
import flipboard.gui.FLToast;
import flipboard.gui.FLWebView;
import flipboard.io.NetworkManager;
import flipboard.model.ActionURL;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardUrlHandler;
import flipboard.service.ItemUtil;
import flipboard.toolbox.AndroidUtil;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.MediaType;

public class FLWebViewClient extends WebViewClient {

    /**
     * When false, onReceivedError only logs and leaves the failed page in place, and a mailto link
     * with no email app fails silently; the two-argument constructor sets it to true.
     */
    public boolean showErrorToasts;
    /**
     * Cast to FlipboardActivity for toasts and for sign-out, so it must be one wherever those
     * paths can run; it also starts every outgoing activity.
     */
    public Context context;
    /**
     * When true, every request tries local loading first, whatever the network state.
     */
    public final boolean allowPreloadedContent;
    /**
     * When true, URLs whose path ends in an image suffix are loaded through the image loader.
     */
    public final boolean allowSharingImageData;
    public final FeedItem feedItem;
    public static final Log logger = Log.getLog("FLWebViewClient", FlipboardUtil.isCdnLogEnabled());

    /**
     * Applied with find(), so a match anywhere in the URL sends it to VideoActivity instead of the
     * WebView.
     */
    public static final Pattern videoUrlPattern = Pattern.compile("(.*youtube.com/watch\\?v=.*)|(.*vimeo.com/.*\\d+)");
    /**
     * Matched in full against the last path segment only, so ".../js/flipmag-abc.js" counts as a
     * Flipmag script and ".../app.js" does not.
     */
    public static final Pattern flipmagScriptPattern = Pattern.compile("flipmag-.*.js");

    public FLWebViewClient(Context context, @Nullable FeedItem feedItem) {
        this(context, feedItem, true);
    }

    public FLWebViewClient(Context context, @Nullable FeedItem feedItem, boolean showErrorToasts) {
        this.context = context;
        this.showErrorToasts = showErrorToasts;
        this.feedItem = feedItem;
        // Both flags are read once here, so a later config change does not reach a client that
        // already exists.
        this.allowPreloadedContent = FlipboardManager.instance.getConfigSetting().AllowUsingPreloadedArticleContent;
        this.allowSharingImageData = FlipboardManager.instance.getConfigSetting().AllowSharingImageData;
    }

    /*
     * Serves the resource from the local loaders when there is no usable network, when preloaded
     * article content may be used, or when the request is for a shareable image.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, String urlString) {
        WebResourceResponse response = null;

        // Stays null if parsing throws or gives null; later steps check for null instead of
        // failing.
        HttpUrl httpUrl = null;
        try {
            httpUrl = HttpUrl.parse(urlString);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        boolean noNetworkAvailable = !NetworkManager.instance.isNetworkUsable();
        boolean isImage = allowSharingImageData && httpUrl != null && isImageUrl(httpUrl);
        // Even when httpUrl is null this may be true through the first two conditions;
        // resolveFlipmagUrl then returns null and no local load is tried.
        boolean needsFile = noNetworkAvailable || allowPreloadedContent || isImage;

        // Try to serve the resource locally
        if (needsFile) {
            try {
                // Offline, this may swap a Flipmag script URL for the remembered one before the
                // local load.
                httpUrl = resolveFlipmagUrl(httpUrl);
                if (httpUrl != null) {
                    response = createCachedResponse(httpUrl);
                }
            } catch (Throwable t) {
                // Any failure in the loaders is caught, so the request falls back to the WebView's
                // normal handling instead of breaking the page.
                t.printStackTrace();
            }
        }

        // A null response here means the WebView fetches the resource itself.
        if (response == null) {
            return super.shouldInterceptRequest(view, urlString);
        } else {
            return response;
        }
    }

	/**
	 * Keep track of the latest flipmag url that we've loaded with a usable connection.
	 * Without a usable connection, that remembered url is loaded instead.
	 */

    public static HttpUrl resolveFlipmagUrl(HttpUrl httpUrl) {
        // Only a URL whose last segment matches flipmagScriptPattern is touched; every other URL,
        // including null, comes back unchanged.
        if (httpUrl != null) {
            List<String> pathSegments = httpUrl.pathSegments();
            if (pathSegments != null && !pathSegments.isEmpty() && flipmagScriptPattern.matcher(pathSegments.get(pathSegments.size() - 1)).matches()) {
                // We're loading a Flipmag url
                if (NetworkManager.instance.isNetworkUsable()) {
                    // We have connectivity while loading the Flipmag url, so remember it
                    FlipboardManager.instance.settingsPrefs.edit().putString("latest_flipmag_url", httpUrl.toString()).apply();
                } else {
                    // Load the most recently used Flipmag url
                    String latestFlipmagUrl = FlipboardManager.instance.settingsPrefs.getString("latest_flipmag_url", httpUrl.toString());
                    // The stored URL has the current one as its default, so the first offline load
                    // before any online visit keeps its own URL; an unparsable stored value yields
                    // null, and the caller then skips the local load.
                    httpUrl = HttpUrl.parse(latestFlipmagUrl);
                }
            }
        }
        return httpUrl;
    }

    @Nullable
    public final WebResourceResponse createCachedResponse(@NonNull HttpUrl httpUrl) {
        // Images come from the image loader, everything else from the downloader
        boolean isImage = isImageUrl(httpUrl);
        // Holds the body bytes and the content type from either loader, or null when nothing could
        // be fetched.
        Pair<byte[], MediaType> responseValues;
        if (isImage) {
            responseValues = Load.with(context).load(httpUrl.toString()).getResponseBytes();
        } else {
            responseValues = Download.fetchBytesNow(httpUrl.toString());
        }

        byte[] rawByteArray = null;
        String mimeType = null;
        String encoding = null;
        if (responseValues != null) {
            rawByteArray = responseValues.first;
            // Both values come from the same MediaType, so a missing content type leaves both null
            // and the response is rejected below.
            mimeType = getContentTypeString(responseValues.second);
            encoding = getCharsetName(responseValues.second);
        }
        WebResourceResponse response = null;

        // Validate response
        // A charset is only required for non-image responses
        if (rawByteArray != null && mimeType != null && (isImage || encoding != null) && rawByteArray.length > 0) {
            // Increment the response counters for images and everything else
            AtomicInteger countAtomic;
            // The counter bucket is chosen from the returned MIME type, not the URL: a body served
            // as image/png counts as a shared image even if it came through the downloader. Other
            // bodies count by item kind, and a null feedItem falls into the general bucket.
            AtomicLong bytesAtomic;
            if (mimeType.startsWith("image")) {
                countAtomic = ItemUtil.shareImageCount;
                bytesAtomic = ItemUtil.shareImageItems;
            } else {
                if (feedItem != null && feedItem.isFlipmagItem()) {
                    countAtomic = ItemUtil.magazineUsePreloadCount;
                    bytesAtomic = ItemUtil.magazineUsePreloadItems;
                } else if (feedItem != null && feedItem.isRssItem()) {
                    countAtomic = ItemUtil.rssUsePreloadCount;
                    bytesAtomic = ItemUtil.rssUsePreloadItems;
                } else {
                    countAtomic = ItemUtil.usePreloadCount;
                    bytesAtomic = ItemUtil.usePreloadItems;
                }

            }
            // A 2,048-byte PNG, for example, adds 1 to shareImageCount and 2,048 to
            // shareImageItems.
            countAtomic.incrementAndGet();
            bytesAtomic.addAndGet(rawByteArray.length);

            // For images the encoding may be null; the bytes are wrapped without copying.
            response = new WebResourceResponse(mimeType, encoding, new ByteArrayInputStream(rawByteArray));
        }

        return response;
    }

    /**
     * Keeps only type and subtype: "text/html; charset=utf-8" gives "text/html", and a null input
     * gives null.
     */
    @Nullable
    public static String getContentTypeString(@Nullable MediaType contentType) {
        String result = null;
        if (contentType != null) {
            String type = contentType.type();
            String subtype = contentType.subtype();
            if (type != null && subtype != null) {
                result = type + "/" + subtype;
            } else {
                result = type;
            }
        }
        return result;
    }

    /**
     * For "text/html; charset=utf-8" this gives "UTF-8"; a type with no charset gives null, and
     * createCachedResponse then refuses any non-image body.
     */
    @Nullable
    public static String getCharsetName(@Nullable MediaType contentType) {
        String result = null;
        if (contentType != null) {
            Charset charset = contentType.charset();
            if (charset != null) {
                result = charset.name();
            }
        }
        return result;
    }

    /**
     * Checks only the encoded path, case-sensitively and without the query: "/a/b.jpg?w=10"
     * counts, "/a/b.JPG" does not.
     */
    public static boolean isImageUrl(HttpUrl httpUrl) {
        String lowerCaseUrl = httpUrl.encodedPath();
        return lowerCaseUrl.endsWith("jpg") || lowerCaseUrl.endsWith("jpeg") || lowerCaseUrl.endsWith("png") || lowerCaseUrl.endsWith("gif");
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        // Each subresource URL is reported to NetworkManager as a web request.
        NetworkManager.instance.logWebRequest(url);
    }

    /**
     * Takes no action and returns false; shouldOverrideUrlLoading ignores the result and consumes
     * flipmag: URLs either way.
     */
    @SuppressWarnings("unused")
    public boolean handleFlipmagScheme(String host, Uri url, WebView view) throws UnsupportedEncodingException {
        // ignore
        return false;
    }

    /**
     * The host is the text after the "flipboard:" prefix, so "flipboard:request-app-sign-out"
     * gives "request-app-sign-out" and restarts the app through the activity cast of context; any
     * other host goes to FlipboardUrlHandler.
     */
    public boolean handleFlipboardScheme(String host, Uri url, WebView view) throws UnsupportedEncodingException {
        if ("request-app-sign-out".equals(host)) {
            FlipboardManager.instance.resetAppWithRestart((FlipboardActivity) context);
            return true;
        }

        return FlipboardUrlHandler.handleUrl(context, url, getSourceParam(url), null);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The tracker hook runs before the default handling; the started URL is then logged like a
        // resource.
        Tracker.onPageStarted(this, view, url, favicon);
        super.onPageStarted(view, url, favicon);
        NetworkManager.instance.logWebRequest(url);
    }

    @Override
    public void onPageFinished(WebView view, String url){
        Tracker.onPageFinished(this, view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Each error is logged, whether or not toasts are enabled.
        logger.error("Error code: %d - %s - %s", errorCode, description, failingUrl);

        if (!showErrorToasts) {
            return;
        }

        // Replaces the broken page with a blank one before the toast explains the failure.
        view.loadUrl("about:blank");

        if (!NetworkManager.instance.canUseNetwork()) {
            FLToast.showFailureToast((FlipboardActivity) context, context.getResources().getString(R.string.network_not_available));
        } else {
            FLToast.showFailureToast((FlipboardActivity) context, context.getResources().getString(R.string.please_try_again_later));
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every SSL error cancels the load; there is no path that proceeds.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
        if (urlString.startsWith("file://")) {
            return true;
        }

        Uri url = Uri.parse(urlString);

        if (FlipboardUtil.isCdnLogEnabled()) {
            Log.main.debug("shouldOverrideUrlLoading url=" + urlString + ";originalUrl=" + view.getOriginalUrl() + ";view.getUrl=" + view.getUrl());
        }
        final String urlScheme = url.getScheme();

        // A scheme the WebView does not handle is never loaded by it. A Flipboard deep link goes
        // to the router with source "inweb"; anything else opens externally only if the referrer
        // allows it; both cases return true.
        if (!FLWebView.handledSchemes.contains(urlScheme)) {
            // The current URL can be empty before the first page commits, so the original URL
            // stands in as referrer.
            String referrerUrl = view.getUrl();
            if (TextUtils.isEmpty(referrerUrl)) {
                referrerUrl = view.getOriginalUrl();
            }

            DeepLinkRouter deepLinkRouter = DeepLinkRouter.instance;
            if (deepLinkRouter.isFlipboardScheme(url)) {
                deepLinkRouter.openActionURL(new ActionURL(urlString, "", "", ""), "inweb", null);
                return true;
            }

            if (FLWebViewClientKt.isExternalSchemeAllowed(url, referrerUrl)) {
                AndroidUtil.openUri(context, url.toString());
            }

            return true;
        }

        // A known scheme and host that FlipboardUrlHandler declines falls through to the checks
        // below.
        if (FLWebView.flipboardSchemes.contains(urlScheme) && FLWebView.flipboardHosts.contains(url.getHost())) {
            if (FlipboardUrlHandler.handleUrl(context, url, getSourceParam(url), null)) {
                return true;
            }
        }

        // "flipmag:" is 8 characters, so substring(8) passes only the rest; the bridge is told it
        // is ready before the handler runs.
        if (urlString.startsWith("flipmag:")) {
            // Signal the Javascript bridge that it can proceed
            AndroidUtil.runJavascript(view, "FLBridge.setReady(true);");

            try {
                handleFlipmagScheme(urlString.substring(8), url, view);
            } catch (UnsupportedEncodingException e) {
                Log.main.logException(e);
            }
            return true;
        }

        // "flipboard:" is 10 characters, so substring(10) removes exactly the prefix.
        if (urlString.startsWith("flipboard:")) {
            // Signal the Javascript bridge that it can proceed
            AndroidUtil.runJavascript(view, "FLBridge.setReady(true);");

            try {
                handleFlipboardScheme(urlString.substring(10), url, view);
            } catch (UnsupportedEncodingException e) {
                Log.main.logException(e);
            }
            return true;
        }


        Intent intent;
        if (urlString.startsWith("mailto:")) {
            intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("text/html");
            intent.setData(Uri.parse(urlString));

            // If no app resolves the intent, the link is still consumed, with a toast only when
            // toasts are enabled.
            if (AndroidUtil.canResolveIntent(context, intent)) {
                context.startActivity(intent);
            } else if (showErrorToasts) {
                FLToast.showFailureToast((FlipboardActivity) context, context.getString(R.string.activity_to_resolve_email_intent_not_found));
            }

            return true;
        }

        if (videoUrlPattern.matcher(urlString).find()) {
            Uri videoUrl = Uri.parse("flvideo://video?url=" + urlString);
            intent = new Intent(context, VideoActivity.class);
            intent.putExtra("uri", videoUrl);
            context.startActivity(intent);
            return true;
        }

        // The builder gets the chooser label and the config blacklist; a null intent lets the
        // WebView load the URL itself.
        intent = AndroidUtil.createViewWithAppIntent(context, urlString,
                FlipboardManager.instance.getResources2().getString(R.string.view_with_app),
                FlipboardManager.instance.getConfigSetting().WebViewAppIntentBlacklist);

        if (intent != null) {
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                // With trackRunnables set, a failed start is rethrown as a crash; otherwise it is
                // printed and false lets the WebView load the URL.
                if (FlipboardManager.instance.trackRunnables) {
                    throw new RuntimeException(e);
                } else {
                    e.printStackTrace();
                }
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Reads the "from" query value, so "...?from=push" gives "push"; a missing or empty value
     * gives "articleDetailView".
     */
    public static String getSourceParam(@Nullable Uri url) {
        if (url != null) {
            String value = url.getQueryParameter("from");
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }

        return "articleDetailView";
    }
}
