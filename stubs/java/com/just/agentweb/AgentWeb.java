// Stand-in for AgentWeb (com.just.agentweb, not on Maven Central): puts a web view (the caller's or
// a new one) into the given parent with the given settings and clients, loads the url, goes back
// through the page history, and pauses/resumes/destroys the web view with its page. The progress
// indicator's color is taken but no indicator is drawn.
package com.just.agentweb;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AgentWeb {
    private final WebCreator mWebCreator;
    private final WebLifeCycle mWebLifeCycle;

    private AgentWeb(AgentBuilder builder) {
        WebView webView = builder.mWebView != null ? builder.mWebView : new WebView(builder.mActivity);
        if (builder.mSettings != null) {
            builder.mSettings.toSetting(webView);
            if (builder.mSettings instanceof AbsAgentWebSettings) ((AbsAgentWebSettings) builder.mSettings).bindAgentWeb(this);
        }
        // The clients go straight onto the web view here, whereas AgentWeb wraps them in its own
        // default clients.
        if (builder.mWebViewClient != null) webView.setWebViewClient(builder.mWebViewClient);
        if (builder.mWebChromeClient != null) webView.setWebChromeClient(builder.mWebChromeClient);
        if (builder.mParent != null) builder.mParent.addView(webView, builder.mLayoutParams);
        mWebCreator = new WebCreator(webView);
        mWebLifeCycle = new WebLifeCycle(webView);
    }

    public static AgentBuilder with(Activity activity) {
        if (activity == null) throw new NullPointerException("activity can not be null .");
        return new AgentBuilder(activity);
    }

    public WebCreator getWebCreator() {
        return mWebCreator;
    }

    public WebLifeCycle getWebLifeCycle() {
        return mWebLifeCycle;
    }

    /** Goes one page back; false when there is no page to go back to. */
    public boolean back() {
        WebView webView = mWebCreator.getWebView();
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
        return keyCode == KeyEvent.KEYCODE_BACK && back();
    }

    public enum SecurityType {
        DEFAULT_CHECK, STRICT_CHECK
    }

    public static class WebCreator {
        private final WebView mWebView;

        WebCreator(WebView webView) {
            mWebView = webView;
        }

        public WebView getWebView() {
            return mWebView;
        }
    }

    public static class WebLifeCycle {
        private final WebView mWebView;

        WebLifeCycle(WebView webView) {
            mWebView = webView;
        }

        public void onResume() {
            mWebView.onResume();
            mWebView.resumeTimers();
        }

        public void onPause() {
            mWebView.onPause();
            mWebView.pauseTimers();
        }

        public void onDestroy() {
            mWebView.stopLoading();
            if (mWebView.getParent() instanceof ViewGroup) ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
        }
    }

    public static class AgentBuilder {
        final Activity mActivity;
        ViewGroup mParent;
        ViewGroup.LayoutParams mLayoutParams;
        int mIndicatorColor;
        IAgentWebSettings mSettings;
        WebViewClient mWebViewClient;
        WebChromeClient mWebChromeClient;
        WebView mWebView;
        /**
         * The security type is stored but never read in this stub, whereas AgentWeb uses it to
         * decide how strictly it checks JavaScript interfaces.
         */
        SecurityType mSecurityType = SecurityType.DEFAULT_CHECK;

        AgentBuilder(Activity activity) {
            mActivity = activity;
        }

        public IndicatorBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams lp) {
            mParent = parent;
            mLayoutParams = lp;
            return new IndicatorBuilder(this);
        }
    }

    public static class IndicatorBuilder {
        private final AgentBuilder mBuilder;

        IndicatorBuilder(AgentBuilder builder) {
            mBuilder = builder;
        }

        public CommonBuilder useDefaultIndicator(int color) {
            mBuilder.mIndicatorColor = color;
            return new CommonBuilder(mBuilder);
        }

        public CommonBuilder useDefaultIndicator() {
            return new CommonBuilder(mBuilder);
        }
    }

    public static class CommonBuilder {
        private final AgentBuilder mBuilder;

        CommonBuilder(AgentBuilder builder) {
            mBuilder = builder;
        }

        public CommonBuilder setAgentWebWebSettings(IAgentWebSettings settings) {
            mBuilder.mSettings = settings;
            return this;
        }

        public CommonBuilder setSecurityType(SecurityType type) {
            mBuilder.mSecurityType = type;
            return this;
        }

        public CommonBuilder setWebViewClient(WebViewClient client) {
            mBuilder.mWebViewClient = client;
            return this;
        }

        public CommonBuilder setWebChromeClient(WebChromeClient client) {
            mBuilder.mWebChromeClient = client;
            return this;
        }

        public CommonBuilder setWebView(WebView webView) {
            mBuilder.mWebView = webView;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(mBuilder));
        }
    }

    public static class PreAgentWeb {
        private final AgentWeb mAgentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            mAgentWeb = agentWeb;
        }

        /**
         * This does nothing in the stub, whereas AgentWeb finishes setting up the web view here,
         * and its go calls ready first if ready was skipped.
         */
        public PreAgentWeb ready() {
            return this;
        }

        public AgentWeb go(String url) {
            if (url != null && !url.isEmpty()) mAgentWeb.getWebCreator().getWebView().loadUrl(url);
            return mAgentWeb;
        }
    }
}
