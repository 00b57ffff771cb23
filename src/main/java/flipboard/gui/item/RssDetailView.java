/*
 * Shows an RSS item as HTML rendered locally in a web view. The constructor inflates the layout
 * and chooses a template URL: a saved override preference if present, else the config setting. It
 * then prepares the web view and its loading indicator and registers the view as an observer of
 * that remote template file. When the file arrives, onData fills the template's placeholders from
 * the item on a background thread and loads the result into the web view; maintenance or failure
 * instead open the source URL with another app and finish the activity. Each of those paths, and
 * detaching from the window, unregisters the observer, while setupWebView routes link taps, image
 * taps and inline video through the web view's clients.
 */
package flipboard.gui.item;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import flipboard.activities.DetailActivity;
import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLWebChromeClient;
import flipboard.gui.FLWebView;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.dialog.FLVideoDialogFragment;
import flipboard.model.FeedItem;
import flipboard.regex.Regex;
import flipboard.regex.Tokenizer;
import flipboard.service.FlipboardManager;
import flipboard.service.RemoteWatchedFile;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.HttpUtil;
import flipboard.util.ActivityUtil;
import flipboard.util.FLWebViewClient;
import flipboard.util.FlipboardUtil;
import flipboard.util.TimeUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

/**
 * FeedItem detail view for RSS content.
 */
public class RssDetailView extends InflateableDetailView implements RemoteWatchedFile.Observer {
    /**
     * Tokenizer rules for the feed template, shared by all instances and compiled once in the
     * static block; each pattern maps to one of the token ids below.
     */
    public static final Regex templateRegex = new Regex();
    /**
     * Token ids returned by the tokenizer; TEXT is template text copied through unchanged, and
     * each other id is a placeholder that renderTemplate replaces.
     */
    private static final int TEXT = 0;
    private static final int LANGUAGE_TOKEN = 1;
    private static final int CUSTOMSIZE_TOKEN = 2;
    private static final int TITLE_TOKEN = 3;
    private static final int FEED_TITLE_TOKEN = 4;
    private static final int DATE_TOKEN = 5;
    private static final int SOURCEURL_TOKEN = 6;
    private static final int AUTHOR_TOKEN = 7;
    private static final int TEXT_TOKEN = 8;
    private static final int HEAD_TOKEN = 9;

    /**
     * Taken from the orientation lock at construction; selects the tablet layout and the form
     * factor reported to the page's script.
     */
    public boolean isTablet;
    /**
     * Set once the first <head> tag has been replaced with the font-face block, so later <head>
     * tokens are copied as they are; nothing in this class clears it.
     */
    public boolean headWritten;

    /**
     * Assigned in onInflated; setupWebView and the data callbacks dereference it, so it must be
     * set before they run.
     */
    public FLWebView webPreview;
    public FLBusyView loadingSpinner;
    public View loadingIndicatorWithText;

    /**
     * Used behind the scenes to manage inline videos.
     */
    public FLVideoDialogFragment videoFragment;

    public FlipboardManager flipboardManager = FlipboardManager.instance;
    public DetailActivity detailActivity;
    /**
     * Handle returned by watchFile, kept so every exit path can unregister this view as an
     * observer.
     */
    public RemoteWatchedFile watchedFile;

    static {
        // Each placeholder appears literally in the template; the TEXT rule below covers a lone
        // '{' or '<' and every run free of both, so text that is not a placeholder still
        // tokenizes.
        templateRegex.addPattern("{language}", LANGUAGE_TOKEN);
        templateRegex.addPattern("{custom}", CUSTOMSIZE_TOKEN);
        templateRegex.addPattern("{title}", TITLE_TOKEN);
        templateRegex.addPattern("{feedTitle}", FEED_TITLE_TOKEN);
        templateRegex.addPattern("{date}", DATE_TOKEN);
        templateRegex.addPattern("{sourceURL}", SOURCEURL_TOKEN);
        templateRegex.addPattern("{author}", AUTHOR_TOKEN);
        templateRegex.addPattern("{text}", TEXT_TOKEN);
        templateRegex.addPattern("<head>", HEAD_TOKEN);
        // Weird match text characters include the characters we are interested in, {, <,
        // so we need to exclude them from weird match text.
        templateRegex.addPattern("({|<)|[^{<]+", TEXT);
        templateRegex.compile();
    }

    public RssDetailView(DetailActivity activity, final FeedItem item) {
        super(activity, item);
        // Assigned before inflateLayout so getLayoutId already sees the right value.
        this.isTablet = FlipboardApplication.instance.isOrientationLocked();
        this.detailActivity = activity;
        inflateLayout();
        DetailActivity.populateActionBar(this, item, activity);

        // A saved override_rss_html preference takes precedence over the template URL from the
        // config setting.
        String deviceHTMLURLString = activity.getSharedPreferences("redboard_settings", Context.MODE_PRIVATE).getString("override_rss_html", flipboardManager.getConfigSetting().FeedTemplateHTMLURLString);

        // Runs after inflateLayout because it configures webPreview and looks up the loading
        // indicators in the inflated layout.
        setupWebView();

        // Registered last, so the data callbacks can only arrive once the web view and indicators
        // exist; the CDN host in the template URL is rewritten before watching.
        watchedFile = flipboardManager.watchFile(FlipboardUtil.replaceCdnHost(deviceHTMLURLString, false), this);
    }

    /**
     * Builds the CSS classes for the {custom} placeholder: the item's rssCustomClasses, then
     * "fullscreen", space-separated. For example "serif dark" gives "serif dark fullscreen", while
     * null or empty gives just "fullscreen".
     */
    private String getCustomClasses() {
        StringBuilder sb = new StringBuilder();
        if (item.rssCustomClasses != null) {
            sb.append(item.rssCustomClasses);
        }
        if (sb.length() > 0) {
            sb.append(" ");
        }
        sb.append("fullscreen");
        return sb.toString();
    }

    /**
     * Receives the downloaded template bytes. Rendering runs on a background executor; the
     * JavaScript prelude is built there and read in onPostExecute on the main thread, which the
     * AsyncTask hand-off makes visible.
     */
    @Override
    public void onData(String name, final byte[] data, boolean mustRefresh) throws IOException {
        final StringBuilder script = new StringBuilder();
        script.append("javascript:");

        FlipboardUtil.executeTaskOnExecutor(new AsyncTask<Object, StringBuilder, String>() {
                                                @Override
                                                public String doInBackground(@NonNull Object... params) {
                                                    StringBuilder htmlData = null;
                                                    try {
                                                        // The bytes are decoded with the platform default
                                                        // charset; an IOException leaves htmlData null, so
                                                        // onPostExecute loads nothing.
                                                        htmlData = renderTemplate(new String(data));

                                                        // Tell the mobile web site that we are running natively
                                                        script.append("window.flipboardShowImageEnabled = true;");
                                                        // Make it know if running in a tablet form factor
                                                        script.append("window.flipboardFormFactor = ");
                                                        // Produces window.flipboardFormFactor = 'tablet'; or
                                                        // 'phone'; from isTablet.
                                                        if (isTablet) {
                                                            script.append("'tablet'");
                                                        } else {
                                                            script.append("'phone'");
                                                        }
                                                        script.append(";");

                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    } finally {
                                                        // Unregistered in finally, so the observer is
                                                        // removed whether rendering succeeded or threw.
                                                        if (watchedFile != null) {
                                                            watchedFile.removeObserver(RssDetailView.this);
                                                        }
                                                    }

                                                    // The rendered HTML also goes through replaceCdnHost
                                                    // before loading; a null result tells onPostExecute
                                                    // that rendering failed.
                                                    return htmlData == null ? null : FlipboardUtil.replaceCdnHost(htmlData.toString(), true);
                                                }

                                                @Override
                                                public void onPostExecute(String html) {
                                                    if (html != null) {
                                                        String baseURL = null;
                                                        // A base URL is passed only when rssBaseURL is set
                                                        // and differs from sourceURL; otherwise the page
                                                        // loads with a null base URL.
                                                        if (item.rssBaseURL != null && !item.rssBaseURL.equals(item.sourceURL)) {
                                                            baseURL = item.rssBaseURL;
                                                        }

                                                        // The javascript: prelude is sent first, then the
                                                        // rendered page.
                                                        webPreview.loadUrl(script.toString());
                                                        webPreview.loadDataWithBaseURL(baseURL, html, "text/html", "utf-8", null);
                                                    }
                                                }
                                            }
        );
    }

    /**
     * On maintenance of the template host, the item's source URL is opened with any app handling
     * ACTION_VIEW and this detail screen is closed; the activity calls are posted to the main
     * thread, while the observer is removed right away on the calling thread.
     */
    @Override
    public void onMaintenance(String message) {
        flipboardManager.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                detailActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.sourceURL)));
                detailActivity.finish();
            }
        });

        if (watchedFile != null) {
            watchedFile.removeObserver(this);
        }
    }

    /**
     * Enables the toolbar divider only in the phone layout and captures the web view reference
     * that setupWebView needs.
     */
    @Override
    public void onInflated() {
        super.onInflated();

        if (!isTablet) {
            ((FLToolbar) findViewById(R.id.toolbar)).setDividerEnabled(true);
        }

        webPreview = (FLWebView) findViewById(R.id.web_preview);
    }

    /**
     * Turns plugins on and shows the loading indicator. It installs a WebViewClient for the app's
     * custom schemes and link taps, and a chrome client that moves fullscreen video into a dialog
     * fragment. Must run on the UI thread, as showLoadingIndicator asserts.
     */
    public final void setupWebView() {
        webPreview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webPreview.getSettings().setPluginState(WebSettings.PluginState.ON);

        loadingSpinner = (FLBusyView) findViewById(R.id.loading_indicator_spinner);
        loadingIndicatorWithText = findViewById(R.id.loading_indicator_with_text);
        showLoadingIndicator();

        webPreview.setWebViewClient(new FLWebViewClient(detailActivity, item) {
            @Override
            public boolean handleFlipboardScheme(String url, Uri uri, WebView view) throws UnsupportedEncodingException {
                // If the base client did not consume the flipboard: URL, it is still reported
                // handled and the page's bridge is told it is ready.
                if (super.handleFlipboardScheme(url, uri, view)) {
                    return true;
                }
                view.loadUrl("javascript:FLBridge.setReady(true);");
                return true;
            }

            @Override
            public boolean handleFlipmagScheme(String url, Uri uri, WebView view) throws UnsupportedEncodingException {
                if (super.handleFlipmagScheme(url, uri, view)) {
                    return true;
                }
                // A showHTML link carrying an encoded <img tag opens the image viewer; any other
                // showHTML content is passed on, still URL-encoded, as flipmag_show_html.
                if (url.startsWith("//showHTML")) {
                    Intent intent = ActivityUtil.INSTANCE.createItemIntent(detailActivity, null, null, true, false, "detail");
                    if (url.contains("%3Cimg")) {
                        intent.putExtra("detail_image_url", HttpUtil.urlDecodeUtf8(url.substring(url.indexOf("src%3D%22") + 9, url.indexOf("%22", url.indexOf("src%3D%22") + 9))));
                        detailActivity.startActivity(intent);
                        detailActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    } else {
                        intent.putExtra("flipmag_show_html", url.replace("//showHTML?url=", ""));
                        detailActivity.startActivity(intent);
                    }
                } else if (url.startsWith("//showImage")) {
                    String imageUrl;
                    if (uri != null) {
                        // Prefers the parsed query parameter; without a Uri, the prefix is
                        // stripped and the rest is UTF-8 decoded by hand.
                        imageUrl = uri.getQueryParameter("url");
                    } else {
                        imageUrl = URLDecoder.decode(url.replace("//showImage?url=", ""), "UTF-8");
                    }
                    logger.d("FLBridge showImage %s, imageUrl %s", url, imageUrl);
                    Intent intent = ActivityUtil.INSTANCE.createItemIntent(detailActivity, null, null, true, false, "detail");
                    intent.putExtra("detail_image_url", imageUrl);
                    detailActivity.startActivity(intent);
                    detailActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
                // Every flipmag URL ends with the bridge marked ready and is reported handled,
                // including ones matching neither branch.
                view.loadUrl("javascript:FLBridge.setReady(true);");
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only hides the indicator and logs; no fallback page is shown.
                hideLoadingIndicator();
                logger.warning("error received %s - %s - %s", errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (super.shouldOverrideUrlLoading(view, url)) {
                    return true;
                }

                // Undoes the /# to /%23 rewrite that renderTemplate applies to {sourceURL}, so
                // fragment links navigate as intended.
                String realParsedUrl = url.replaceAll("/%23", "/#");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(realParsedUrl));
                // An app that resolves ACTION_VIEW takes the link; otherwise it opens as an in-app
                // detail page in this item's section. Returning true in both cases keeps the web
                // view from navigating itself.
                if (AndroidUtil.canResolveIntent(context, intent)) {
                    detailActivity.startActivity(intent);
                } else {
                    FlipboardUtil.openDetailUrlFrom(detailActivity, realParsedUrl, RssDetailView.this.item.sectionID);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoadingIndicator();
            }
        });

        FLWebChromeClient webChromeClient = new FLWebChromeClient() {
            @Override
            public void onHideCustomView() {
                // Dismissing the video dialog routes back here through the FLDialogAdapter, so
                // hideCustomView runs whether the page or the user closes the video.
                if (videoFragment != null) {
                    videoFragment.hideCustomView();
                    videoFragment.dismissAllowingStateLoss();
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                if (detailActivity != null && detailActivity.isActive()) {
                    // The fragment is created once and reused for later videos; nothing is shown
                    // unless the activity is active.
                    if (videoFragment == null) {
                        videoFragment = new FLVideoDialogFragment();
                        videoFragment.setResponse(new FLDialogAdapter() {
                            @Override
                            public void onDismiss(DialogFragment dialog) {
                                onHideCustomView();
                            }
                        });
                    }
                    videoFragment.showCustomView(view, callback);
                    videoFragment.show(detailActivity.getSupportFragmentManager(), "video_fragment");
                }

            }
        };
        webPreview.setWebChromeClient(webChromeClient);
    }

    /**
     * Hides the indicator the orientation lock selects: the one with text when locked, else the
     * spinner, the same choice showLoadingIndicator makes. When canFlip allows, it fades out first
     * and is set GONE after the animation's duration; otherwise it goes GONE after a zero delay.
     */
    public void hideLoadingIndicator() {
        final View target;


        if (FlipboardApplication.instance.isOrientationLocked()) {
            target = loadingIndicatorWithText;
        } else {
            target = loadingSpinner;
        }


        // Skipped when the target is missing or not visible, so repeated calls from the error and
        // page-finished callbacks do nothing extra.
        if (target != null && target.getVisibility() == View.VISIBLE) {
            flipboardManager.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    int duration = 0;
                    if (canFlip()) {
                        Animation animation = AnimationUtils.loadAnimation(detailActivity, android.R.anim.fade_out);
                        target.startAnimation(animation);
                        duration = (int) animation.getDuration();
                    }
                    flipboardManager.postToMainDelayed(duration, new Runnable() {
                        @Override
                        public void run() {
                            target.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return isTablet ? R.layout.detail_item_web_tablet : R.layout.detail_item_web;
    }

    /**
     * Copies the template, replacing each placeholder token with item data; text fields are
     * HTML-encoded and become empty when null. The builder starts at 1.5 times the template length
     * to leave room for expansion; for example "<h1>{title}</h1>" with title "News" gives
     * "<h1>News</h1>".
     */
    public StringBuilder renderTemplate(String templateText) throws IOException {
        Tokenizer t = new Tokenizer(templateText);
        t.pushRegex(templateRegex);
        StringBuilder sb = new StringBuilder((int) (templateText.length() * 1.5f));
        while ((t.nextToken()) != -1) {
            switch (t.getTokenType()) {
                case TEXT:
                    sb.append(t.getText());
                    break;
                case LANGUAGE_TOKEN:
                    sb.append(Locale.getDefault().getLanguage());
                    break;
                case CUSTOMSIZE_TOKEN:
                    sb.append(getCustomClasses());
                    break;
                case TITLE_TOKEN:
                    sb.append(item.title != null ? HttpUtil.htmlEncode(item.title) : "");
                    break;
                case FEED_TITLE_TOKEN:
                    sb.append(item.feedTitle != null ? HttpUtil.htmlEncode(item.feedTitle) : "");
                    break;
                case DATE_TOKEN:
                    // dateCreated is in seconds and is passed on in milliseconds, for example
                    // 1500000000 becomes 1500000000000.
                    sb.append(HttpUtil.htmlEncode(String.valueOf((TimeUtil.formatDateTime(detailActivity, item.dateCreated * 1000L)))));
                    break;
                case SOURCEURL_TOKEN:
                    // Writes /# as /%23; shouldOverrideUrlLoading turns it back when the link is
                    // followed.
                    sb.append(item.sourceURL != null ? HttpUtil.htmlEncode(item.sourceURL.replaceAll("/#", "/%23")) : "");
                    break;
                case AUTHOR_TOKEN:
                    sb.append(item.authorDisplayName != null ? HttpUtil.htmlEncode(item.authorDisplayName) : "");
                    break;
                case TEXT_TOKEN:
                    // Not HTML-encoded, so the item's RSS markup renders as HTML.
                    sb.append(item.rssText);
                    break;
                case HEAD_TOKEN:
                    // The first <head> gets the bundled font faces injected.
                    if (!headWritten) {
                        sb
                                .append("<head><style type=\"text/css\">")
                                .append("@font-face{font-family: HelveticaNeueLTW1G-MdCn; src: url(file:///android_asset/fonts/HelveticaNeueLTW1G-MdCn.otf)}")
                                .append("@font-face{font-family: HelveticaNeueLTW1G-LtCn; src: url(file:///android_asset/fonts/HelveticaNeueLTW1G-LtCn.otf)}")
                                .append("@font-face{font-family: HelveticaNeueLTW1G-Cn; src: url(file:///android_asset/fonts/HelveticaNeueLTW1G-Cn.otf)}")
                                .append("@font-face{font-family: HelveticaNeueLTW1G-BdCn; src: url(file:///android_asset/fonts/HelveticaNeueLTW1G-BdCn.otf)}")
                                .append("</style>");
                        headWritten = true;
                    } else {
                        sb.append(t.getText());
                    }
                    break;
            }
        }
        return sb;
    }

    /**
     * UI-thread only. It makes visible the same indicator that hideLoadingIndicator later hides,
     * fading it in when canFlip allows, and leaves an already visible indicator alone.
     */
    public final void showLoadingIndicator() {
        FlipboardUtil.assertUiThread("RSSDetailView:showLoadingIndicator");
        View target;
        if (FlipboardApplication.instance.isOrientationLocked()) {
            target = loadingIndicatorWithText;
        } else {
            target = loadingSpinner;
        }

        if (target != null && target.getVisibility() != View.VISIBLE) {
            if (canFlip()) {
                target.startAnimation(AnimationUtils.loadAnimation(detailActivity, android.R.anim.fade_in));
            }
            target.setVisibility(View.VISIBLE);
        }
    }

    /**
     * As in onMaintenance, the activity switch is posted to the main thread and the observer is
     * removed immediately.
     */
    @Override
    public void notifyFailure(String url) {
        // Fall back to opening the source URL in another app.
        flipboardManager.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                detailActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.sourceURL)));
                detailActivity.finish();
            }
        });

        if (watchedFile != null) {
            watchedFile.removeObserver(this);
        }
    }

    /**
     * Unregisters the observer so this view no longer receives template callbacks once detached,
     * then stops any page load in progress.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (watchedFile != null) {
            watchedFile.removeObserver(this);
        }

        webPreview.stopLoading();
    }

}
