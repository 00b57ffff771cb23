/*
 * Shows one flipmag article on a tablet by loading a web page into an FLWebView and paging through
 * it. The constructor configures the web view, registers the FLBridgeAndroid and console
 * JavaScript interfaces, picks the page URL and starts a ParseHtmlThread with it.
 * applyPageSettings then builds a script of window.* settings from the measured sizes, the user's
 * services and the audio player, and posts it with the page body. FLBridge reports content sizes
 * and links back into this view's fields. drawPage and flipToPage show one page at a time, and
 * both consult pageVisibility. onLayout and onDetachedFromWindow notify threads waiting on lock.
 */
package flipboard.gui.item;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import flipboard.activities.DetailActivity;
import flipboard.activities.DetailTabletActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.LayoutIds;
import flipboard.app.StringIds;
import flipboard.app.ViewIds;
import flipboard.gui.FLWebView;
import flipboard.gui.SocialBarTablet;
import flipboard.gui.Toaster;
import flipboard.gui.pager.PagerParent;
import flipboard.io.UsageEvent;
import flipboard.io.network.ConnectivityChecker;
import flipboard.model.FeedItem;
import flipboard.service.AdManager;
import flipboard.service.FlipboardManager;
import flipboard.service.ServiceSubscription;
import flipboard.service.audio.AudioItem;
import flipboard.service.audio.AudioPlayer;
import flipboard.util.ArticleExtras;
import flipboard.util.AndroidUtil;
import flipboard.util.AudioObserver;
import flipboard.util.Log;
import flipboard.util.StringFormat;
import flipboard.util.StringUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlipmagDetailViewTablet extends FrameLayout implements ArticleHost {
    public static final Log logger = Log.create("flipmag");

    public final FlipboardManager services = FlipboardManager.instance;
    /**
     * Monitor notified after layout sets laidOut (one waiter) and on detach (all waiters).
     */
    final Object lock = new Object();
    final AdManager adManager = services.getAdManager();
    final AudioPlayer audioPlayer = services.getAudioPlayer();

    /**
     * Stays 1.0 until the constructor reads the display density, truncated to two decimals.
     */
    protected float density = 1.0f;
    protected float viewportWidth;
    protected float viewportHeight;
    protected float webHeight = 0.0f;
    protected float webWidth = 0.0f;
    protected float scrollX = 0.0f;
    protected float scrollY = 0.0f;
    protected FeedItem article;
    /**
     * Maps a page index to a visibility string. A page whose entry is "hidden" gets no social bar
     * or footer in drawPage and flipToPage. A page with no entry is treated as shown.
     */
    protected Map<Integer, String> pageVisibility;

    String url;
    /**
     * links and linkMap are created lazily by FLBridge the first time it parses HTML.
     */
    List<String> links;
    Map<String, String> linkMap;

    boolean laidOut = false;

    boolean attached = true;
    boolean flipmagToFlipmagLinks = false;

    /**
     * Captured once at construction. drawPage asks the application again on each call instead.
     */
    protected boolean isLandscape = FlipboardApplication.instance.isLandscape();

    FLWebView webView;

    FLBridge bridge;

    private SocialBarTablet socialBar;
    private View footer;

    private int currentPage;
    private SharedPreferences prefs;
    View loadingIndicator;
    protected UsageEvent log;
    /**
     * Ensures window.articleViewIsVisible is emitted as true at most once for this view.
     */
    private boolean visibleReported = false;
    /**
     * Set true during construction and cleared by hideLoadingIndicator.
     */
    protected boolean contentReady;

    AudioObserver<AudioPlayer, AudioItem, Object> audioListener;

    public FlipmagDetailViewTablet(FlipboardActivity activity, FeedItem item) {
        this(activity, item, (byte) 0);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(17)
    private FlipmagDetailViewTablet(FlipboardActivity activity, FeedItem item, byte b) {
        super(activity);

        this.article = item;
        pageVisibility = new HashMap<Integer, String>();
        inflate(activity, LayoutIds.flipmag_detail_view_tablet, this);
        this.socialBar = (SocialBarTablet) findViewById(ViewIds.social_bar);
        this.footer = findViewById(ViewIds.footer);
        this.loadingIndicator = findViewById(ViewIds.loading_indicator);

        // The fade-in indicator is shown only when the view is the pager's current page, or has no
        // pager parent.
        if(isArticleVisible()) {
            services.checkMainThread("FlipmagDetailViewTablet:showLoadingIndicator");
            loadingIndicator.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
            loadingIndicator.setVisibility(VISIBLE);
        }

        contentReady = true;

        final String kind = item.type;
        String url = item.flipmagUrl;

        // Truncates rather than rounds. A density of 2.625 gives floor(262.5) = 262, so 2.62.
        density = (float) (Math.floor(getResources().getDisplayMetrics().density * 100.0f) / 100.0); // we truncate to 2 decimal points

        prefs = FlipboardManager.instance.preferences;
        // With the proxy preference on, a setting that names the CDN host switches the path to its
        // beta copy. Any other setting keeps only the text after "/flipmag?url=" (13 characters)
        // and wraps it in the proxy's articleproxy URL. For example, ".../flipmag?url=abc" becomes
        // "<setting>/?url=tools/articleproxy/proxy.php%3Furl%3Dabc".
        if (prefs.getBoolean("use_flipmag_proxy", false)) {
            String flipmagProxyServerSetting = prefs.getString("flipmag_proxy_server", "http://cdn.magazine.example/flipmag-beta/flipmag");
            if (flipmagProxyServerSetting.contains("cdn.magazine.example")) {
                url = url.replace("http://cdn.magazine.example/flipmag", "http://cdn.magazine.example/flipmag-beta/flipmag");
            } else {
                int q = url.indexOf("/flipmag?url=");
                if (q >= 0) {
                    url = url.substring(q + 13);
                }
                url = flipmagProxyServerSetting + "/?url=tools/articleproxy/proxy.php%3Furl%3D" + url;
            }
        }

        if (prefs.getBoolean("flipmag_to_flipmag_links", false)) {
            flipmagToFlipmagLinks = true;
        }

        // Status items and items without a URL stop here. Their webView and bridge stay null,
        // which notifyVisible checks for.
        if ("status".equals(kind) || url == null) {
            return;
        }

        webView = (FLWebView) findViewById(ViewIds.web_view);
        webView.setOnTouchListener(new OnTouchHandler(this));
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setPadding(0, 0, 0, 0);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setHapticFeedbackEnabled(false);
        webView.setOnLongClickListener(new LongPressHandler(this));


        final WebSettings settings = webView.getSettings();
        settings.setPluginState(WebSettings.PluginState.OFF);

        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(false);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);

        if(ConnectivityChecker.isConnected()) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // The base agent gets "/<release>(<sdk>)/<manufacturer>/<model>" appended, for example
        // ".../13(33)/Acme/Tab10".
        String userAgentString = settings.getUserAgentString() +
                "/" + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")" +
                "/" + Build.MANUFACTURER +
                "/" + Build.MODEL;
        settings.setUserAgentString(userAgentString);

        bridge = new FLBridge(this);
        // The page script calls these names. requestHtmlParse calls FLBridgeAndroid.parseHTML, so
        // renaming either interface breaks the page's calls into native code.
        webView.addJavascriptInterface(bridge, "FLBridgeAndroid");
        webView.addJavascriptInterface(new ConsoleBridge(this), "console");

        webView.setWebViewClient(new ArticleWebClient(this, getContext()));
        webView.setOnTouchListener(new ScrollTouchListener(this));

        // these sources use their own page templates instead of the generic one
        String domain = item.getSourceDomain();
        if(domain != null && (domain.equals("nytimes") || domain.equals("ft")) && url.indexOf("generic.html") >= 0) {
            // For example, ".../generic.html" becomes ".../nyt.html" for nytimes and
            // ".../financialtimes.html" for ft.
            url = url.replace("generic.html", item.getSourceDomain().equals("nytimes") ? "nyt.html" : "financialtimes.html");
        }
        // Started last, so the web view, its client and the bridges are in place before the page
        // is fetched.
        new ParseHtmlThread(this, "FlipMagDetailView", url).start();
    }

    /**
     * Receives the device-pixel content height from FLBridge and stores it in scrollX.
     */
    public final void setContentHeight(int x) {
        scrollX = x;
    }

    /**
     * Receives the device-pixel content width from FLBridge and stores it in scrollY, which
     * getScrollPageIndex divides by webWidth.
     */
    public final void setContentWidth(int y) {
        scrollY = y;
    }

    /**
     * Builds the Javascript settings that get injected into the HTML page and hands them on together with the page body.
     */
    public final void applyPageSettings(String bodyHtml) {
        // When offline, no settings script is built and nothing is posted. The indicator is hidden
        // and an access-error toast is shown instead.
        if(!ConnectivityChecker.isConnected()) {
            hideLoadingIndicator();
            Toaster.show((FlipboardActivity) getContext(), getContext().getResources().getString(StringIds.web_access_error));
            return;
        }

        // Viewport size is in dp, rounded up. A 1201 px wide view at density 2.0 gives 601.
        viewportWidth = (float) Math.ceil(webView.getWidth() / density);
        viewportHeight = (float) Math.ceil(webView.getHeight() / density);
        webHeight = webView.getHeight();
        webWidth = webView.getWidth();

        // The usage event comes from the hosting activity. Any context other than DetailActivity
        // is cast to DetailTabletActivity, so a third kind fails with ClassCastException.
        if (log == null) {
            if (getContext() instanceof DetailActivity) {
                log = ((DetailActivity) getContext()).getUsageEvent();
            } else {
                log = ((DetailTabletActivity) getContext()).getUsageEvent();
            }
        }

        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        Point size = AndroidUtil.getRealDisplaySize((Activity) getContext());
        int width = size.x;
        int height = size.y;

        // The multiplier is 0 only on Jelly Bean or later with a screen layout of exactly
        // SIZE_LARGE in portrait. In that case the social bar height is left out of the
        // full-screen sizes below.
        int socialBarMultiplier = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            boolean isTablet = (getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_LARGE;
            socialBarMultiplier = isTablet ? (portrait? 0 : 1) : 1;
        }

        // Aspect ratios are height over width with two decimals. A 800x1280 screen logs "800x1280"
        // and "1.60".
        log.properties.set("screensize", StringFormat.format("%dx%d", width, height));
        log.properties.set("screensize-aspectratio", StringFormat.format("%.2f", (float) height / (float) width));
        log.properties.set("websize", StringFormat.format("%dx%d", webView.getWidth(), webView.getHeight()));
        log.properties.set("websize-aspectratio", StringFormat.format("%.2f", (float) webView.getHeight() / (float) webView.getWidth()));
        log.properties.set("orientation", portrait? "portrait" : "landscape");
        log.properties.set("viewport", StringFormat.format("%.0fx%.0f", viewportWidth, viewportHeight));
        log.properties.set("viewport-aspectratio", StringFormat.format("%.2f", viewportHeight / viewportWidth));

        int statusBarHeight = AndroidUtil.getStatusBarHeight((Activity) getContext());
        int socialBarHeight = socialBar.getHeight();
        // Display height not covered by this view or the status bar. For example, 1280 - 1180 - 50
        // = 50.
        int offsetBottom = height - getHeight() - statusBarHeight;

        float widthPixels = webView.getWidth();
        float heightPixels = webView.getHeight();
        // The other orientation is derived from the current one. The same amount is added to the
        // height and taken from the width. With a 800x1180 web view, offset 50, status bar 50,
        // social bar 48 and multiplier 1, this gives 1328 high and 652 wide.
        float heightPixelsFullScreen = webView.getHeight() + offsetBottom + statusBarHeight + (socialBarHeight * socialBarMultiplier);
        float widthPixelsFullScreen = webView.getWidth() - offsetBottom - statusBarHeight - (socialBarHeight * socialBarMultiplier);

        float dpWidthPixels = widthPixels / density;
        float dpHeightPixels = heightPixels / density;
        float dpHeightPixelsFullScreen = heightPixelsFullScreen / density;
        float dpWidthPixelsFullScreen = widthPixelsFullScreen / density;

        String portraitPageSize = StringFormat.format("{ width: %s, height: %s }", dpWidthPixels, dpHeightPixels);
        // The full-screen height is passed as width and the full-screen width as height, which
        // swaps the axes for the other orientation.
        String landscapePageSize = StringFormat.format("{ width: %s, height: %s }", dpHeightPixelsFullScreen, dpWidthPixelsFullScreen);
        String flipboardPageSizesScript = StringFormat.format("window.flipboardPageSizes = { portrait: %s, landscape: %s };", portraitPageSize, landscapePageSize);

        // When the viewport is wider than tall, the labels are swapped. The measured size is then
        // published as landscape and the derived one as portrait.
        if (viewportWidth > viewportHeight) {
            flipboardPageSizesScript = StringFormat.format("window.flipboardPageSizes = { landscape: %s, portrait: %s };", portraitPageSize, landscapePageSize);
        }

        StringBuilder jsBuilder = new StringBuilder();
        jsBuilder.append(flipboardPageSizesScript);
        // 0 means portrait and 90 means landscape to the page script.
        jsBuilder.append("window.flipboardOrientation = " + (portrait? "0" : "90") + ";");
        jsBuilder.append("window.flipboardMagazine = true;");
        jsBuilder.append("window.flipboardCloseAction = true;");
        jsBuilder.append("window.flipboardSignalTapToClose = true;");
        jsBuilder.append("window.flipboardNeedsPageReady = true;");
        jsBuilder.append("window.flipboardBridgeEnabled = true;");
        jsBuilder.append("window.flipboardShowImageEnabled = true;");
        jsBuilder.append("window.flipboardNativeFlip = true;");
        jsBuilder.append("window.flipboardUsageEnabled = true;");
        jsBuilder.append("window.flipboardUseClickEventsInsteadOfTaps = true;");
        // Divided by density, so the page receives dp. A 96 px bar at density 2.0 gives 48.0.
        jsBuilder.append("window.flipboardSocialBarHeight = " + (socialBarHeight / density) + ";");

        String extraParagraphStyles = ArticleExtras.getScript(getContext(), article);
        if(extraParagraphStyles != null) jsBuilder.append(extraParagraphStyles);

        if (adManager != null && adManager.isEnabled()) {
            jsBuilder.append("window.flipboardAdManagerEnabled = true;");
            jsBuilder.append("window.flipboardDynamicAdSlot = true;");
        }
        if (prefs.getBoolean("show_hitrects_for_ads", false)) {
            jsBuilder.append("window.flipboardShowClickRect = true;");
        }
        // Only FT-sourced articles with an ft subscription get this line. A non-empty eid is
        // emitted as an escaped single-quoted string, and an empty or missing one as null.
        if (article.sourceInfo != null && article.sourceInfo.service != null && article.sourceInfo.service.equals("ft")) {
            ServiceSubscription subFT = services.getUser().getSubscription("ft");
            if (subFT != null) {
                String reflectKey = subFT.getEid();
                jsBuilder.append("window.flipboardFtEid = ")
                        .append(reflectKey != null && reflectKey.length() > 0 ?
                                "'" + StringUtil.escapeJs(reflectKey) + "'"      :
                                "null")
                        .append(";");
            }
        }

        jsBuilder.append("window.articleViewIsVisible = ");
        // Reports true only on the first build while the view is visible. Later builds emit false.
        if(isArticleVisible() && !visibleReported) {
            visibleReported = true;
            jsBuilder.append("true");
        } else {
            jsBuilder.append("false");
        }
        jsBuilder.append(";");

        // Service subscription status
        String status = null;
        if (article != null && article.partnerId != null) {
            status = services.getUser().getSubscriptionStatus(article.partnerId);
        }
        // An empty or missing status becomes the literal null, not an empty string.
        jsBuilder.append("window.flipboardServiceSubscriptionStatus = ")
                .append(status != null && status.length() > 0 ?
                        "'" + StringUtil.escapeJs(status) + "'" :
                        "null")
                .append(";");

        // End-of-Article
        String endOfArticleHTML = null;
        if (article != null && article.partnerId != null) {
            endOfArticleHTML = services.getUser().getEndOfArticleHtml(article.partnerId);
        }
        // Emitted only when non-empty, as a double-quoted escaped string. Otherwise the variable
        // is left undefined.
        if (endOfArticleHTML != null && endOfArticleHTML.length() > 0) {
            jsBuilder.append("window.flipboardEndOfArticleHTML = ")
                    .append("\"" + StringUtil.escapeJs(endOfArticleHTML) + "\"")
                    .append(";");
        }

        jsBuilder.append("window.flipboardAudio = true;");

        // Audio globals are set only while the player is active with a current item. State 1 means
        // active but neither playing nor paused, 2 means paused and 3 means playing. The time is
        // whole seconds, for example 65400 ms gives 65.
        if (audioPlayer != null && audioPlayer.isActive() && audioPlayer.getCurrentItem() != null) {
            String audioUrl = audioPlayer.getCurrentItem().url;
            jsBuilder.append("window.flipboardAudioUrl='")
                    .append(audioUrl != null ? StringUtil.escapeJs(audioUrl) : audioUrl)
                    .append("';");

            int state = 1;
            int timeInSec = 0;
            if (audioPlayer.isPlaying()) {
                state = 3;
                int timeInMillis = audioPlayer.getCurrentPosition();
                timeInSec = timeInMillis / 1000;
            } else if (audioPlayer.isPaused()) {
                state = 2;
            }

            jsBuilder.append("window.flipboardAudioState=")
                    .append(state).append(";");
            jsBuilder.append("window.flipboardAudioTime=")
                    .append(timeInSec).append(";");
        }

        // The finished script and the page body are handed on together through a posted
        // PageBuilderCallback.
        services.post(new PageBuilderCallback(this, jsBuilder, bodyHtml));
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        final int childCount = getChildCount();
        // Each child is laid out to fill the whole view at (0, 0), whatever its own layout
        // parameters say.
        for (int i = childCount; --i >= 0;) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }

        // Must follow the child layout so that a thread woken by notify sees final sizes.
        synchronized (lock) {
            laidOut = true;
            lock.notify();
        }
    }

    final void hideLoadingIndicator() {
        if (loadingIndicator != null && loadingIndicator.getVisibility() == View.VISIBLE) {
            // The clear task is posted only while the indicator is visible. contentReady is
            // cleared in every case.
            services.post(new ClearLoadingTask(this));
        }
        contentReady = false;
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops audio updates from reaching this view once it leaves the window.
        if(audioPlayer != null && audioListener != null) {
            audioPlayer.removeObserver(audioListener);
        }

        attached = false;
        try {
            // onPause is called through reflection. Any failure, including a null webView for
            // status items, is logged rather than thrown.
            Method m = WebView.class.getMethod("onPause");
            m.invoke(webView);
        } catch (Exception e) {
            Log.main.error(e);
        }

        // Wakes every waiter so that each can see attached is now false.
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public final void requestHtmlParse() {
        // Runs script in the page that passes the html element's innerHTML to FLBridge.parseHTML,
        // which collects links and requests short URLs. Needs a non-null webView.
        webView.loadUrl("javascript:FLBridgeAndroid.parseHTML(document.getElementsByTagName('html')[0].innerHTML)");
    }

    /**
     * Renders one page by shifting the canvas before drawing the whole web view. In landscape,
     * page 2 with webWidth 1280 shifts left by 2560; in portrait the shift is by webHeight. Hidden
     * pages end after the web view. Other pages get the social bar at the bottom, with reward
     * counts from page 1 on, and then the footer.
     */
    public final void drawPage(Canvas canvas, int pageIndex) {
        canvas.save();
        // translate canvas to the requested page
        if (FlipboardApplication.instance.isLandscape()) {
            canvas.translate(-webWidth * (float) pageIndex, 0f);
        } else {
            canvas.translate(0f, -webHeight * (float) pageIndex);
        }

        webView.draw(canvas);
        canvas.restore();

        if(pageVisibility.containsKey(pageIndex)) {
            if(pageVisibility.get(pageIndex).equals("hidden")) {
                return;
            }
        }
        if (socialBar != null) {
            boolean drawRewardCount = pageIndex > 0;
            canvas.save();
            canvas.translate(0, canvas.getHeight() - socialBar.getHeight());
            socialBar.drawInto(canvas, drawRewardCount);
            canvas.restore();
        }

        footer.draw(canvas);
    }

    /**
     * Integer truncation picks the page. For example, 2500 / 1280 = 1.95 gives 1. While webWidth
     * is still 0, the float division makes the cast yield Integer.MAX_VALUE, or 0 when scrollY is
     * also 0.
     */
    public final int getScrollPageIndex() {
        return (int) (this.scrollY / this.webWidth);
    }

    public static void noop() {
    }

    @Override
    public final FeedItem getItem() {
        return article;
    }

    public final int getCurrentPage() {
        return currentPage;
    }

    /**
     * Always scrolls horizontally by pageIndex * webWidth and then tells the page script which
     * page is current. Hidden pages hide the social bar and footer and return before the
     * reward-count change. Other pages show both, with reward counts on every page except 0.
     */
    public final void flipToPage(int pageIndex) {
        currentPage = pageIndex;
        this.webView.scrollTo((int) (pageIndex * this.webWidth), 0);
        this.webView.loadUrl("javascript:FLDidFlipToPageAtIndex(" + pageIndex + ")");

        if(pageVisibility.containsKey(pageIndex)) {
            if(pageVisibility.get(pageIndex).equals("hidden")) {
                AndroidUtil.setVisibilityIfChanged(socialBar, View.GONE);
                AndroidUtil.setVisibilityIfChanged(footer, View.GONE);
                return;
            }
        }
        AndroidUtil.setVisibilityIfChanged(socialBar, View.VISIBLE);
        AndroidUtil.setVisibilityIfChanged(footer, View.VISIBLE);

        if(pageIndex == 0) {
            socialBar.setShowRewardCount(false);
        } else {
            socialBar.setShowRewardCount(true);
        }
    }

    private boolean isArticleVisible() {
        // True unless the parent is a PagerParent that reports it is not the visible page.
        return getParent() instanceof PagerParent ? ((PagerParent) getParent()).isCurrentlyVisible() : true;
    }

    public final void notifyVisible(boolean visible) {
        // Only a true value with an existing web view reaches the page. false is ignored.
        if(visible && webView != null) {
            // let Javascript know that user is on this page
            webView.loadUrl("javascript:FLArticleViewBecameVisibile()");
        }
    }

}
