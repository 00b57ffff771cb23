/*
 * Wraps one FLWebView that fills the frame, loaded either from an HTML string or from a URL. The
 * plain WebViewClient keeps link navigation inside this view, and FLWebChromeClient handles the
 * chrome callbacks.
 */
package flipboard.gui.item;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import flipboard.gui.FLWebChromeClient;
import flipboard.gui.FLWebView;

/**
 * A detail page that shows given HTML, or a web address, in a web view filling the page.
 */
public class HtmlDetailView extends FrameLayout {
    public final FLWebView webView;

    public HtmlDetailView(Context context) {
        super(context);
        webView = new FLWebView(context);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new FLWebChromeClient());
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void loadHtml(String html) {
        // A null base URL leaves relative links and resources in the HTML with nothing to resolve
        // against.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    public void loadUrl(String url, boolean useWideViewport) {
        // Wide viewport and overview mode are switched together, before loading, so that a page
        // laid out for a wide screen is zoomed out to fit. With false, the page is laid out at the
        // device width.
        webView.getSettings().setUseWideViewPort(useWideViewport);
        webView.getSettings().setLoadWithOverviewMode(useWideViewport);
        webView.loadUrl(url);
    }
}
