package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.item.OnViewSizeChangedListener;
import flipboard.service.FlipboardManager;

/**
 * The app's WebView: JavaScript on, text scaled to the user's font-size preference, and the app's
 * own user agent. Reports size changes to an optional listener.
 */
public class FLWebView extends WebView {
    /** Schemes the web view loads itself; any other scheme is routed or opened outside. */
    public static final Set<String> handledSchemes = new HashSet<>(Arrays.asList("http", "https", "flipmag", "flipboard", "about", "data", "javascript", "file"));
    /** Web schemes whose links to the hosts below are opened by the app rather than loaded. */
    public static final Set<String> flipboardSchemes = new HashSet<>(Arrays.asList("http", "https"));
    public static final Set<String> flipboardHosts = new HashSet<>(Arrays.asList("flip.it"));

    private OnViewSizeChangedListener onViewSizeChangedListener;

    public FLWebView(Context context) {
        super(context);
        init();
    }

    public FLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUserAgentString(buildUserAgent(settings.getUserAgentString()));
        setTextScale(settings);
    }

    /**
     * Applies the font-size preference ("pref_font_size", a percentage) scaled by rss_text_scale.
     */
    public void setTextScale(WebSettings settings) {
        int fontSize;
        try {
            fontSize = Integer.parseInt(FlipboardManager.instance.settingsPrefs.getString("pref_font_size", "100"));
        } catch (NumberFormatException e) {
            fontSize = 100;
        }
        settings.setTextZoom(fontSize * getResources().getInteger(R.integer.rss_text_scale) / 100);
    }

    public void setOnViewSizeChangedListener(OnViewSizeChangedListener listener) {
        this.onViewSizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onViewSizeChangedListener != null) {
            onViewSizeChangedListener.onViewSizeChanged(w, h, oldw, oldh);
        }
    }

    /**
     * The system user agent with the app's own user agent appended.
     */
    public static String buildUserAgent(@Nullable String defaultUserAgent) {
        String appAgent = FlipboardApplication.instance.getUserAgent();
        return defaultUserAgent == null || defaultUserAgent.isEmpty() ? appAgent : defaultUserAgent + " " + appAgent;
    }

    /**
     * Same as buildUserAgent, but leaves a user agent that already carries the app's part alone.
     */
    public static String formatUserAgent(@Nullable String userAgent) {
        String appAgent = FlipboardApplication.instance.getUserAgent();
        if (userAgent != null && userAgent.contains(appAgent)) {
            return userAgent;
        }
        return buildUserAgent(userAgent);
    }

    /**
     * WeChat articles load their images lazily from data-src; this puts them in src so they show.
     */
    public static void onWeChatPageLoaded(@Nullable WebView view) {
        if (view != null) {
            view.evaluateJavascript("(function(){var imgs=document.getElementsByTagName('img');for(var i=0;i<imgs.length;i++){var s=imgs[i].getAttribute('data-src');if(s&&!imgs[i].getAttribute('src')){imgs[i].setAttribute('src',s);}}})();", null);
        }
    }

    /**
     * Transcoded pages talk to the app through the FLBridge script; tells it that it may proceed.
     */
    public static void onTranscodingPageLoaded(@Nullable WebView view) {
        if (view != null) {
            view.evaluateJavascript("if(window.FLBridge&&FLBridge.setReady){FLBridge.setReady(true);}", null);
        }
    }
}
