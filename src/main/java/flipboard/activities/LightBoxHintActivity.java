/*
 * Shows a hint page in a web view under an action bar with an up button, taking an optional title
 * and the page URL from the intent extras. A link the shared web view client handles closes the
 * screen, and leaving plays the lightbox exit animation.
 */
package flipboard.activities;

import android.os.Bundle;
import android.webkit.WebViewClient;

import flipboard.app.AnimIds;
import flipboard.app.LayoutIds;
import flipboard.app.ViewIds;
import flipboard.gui.FLTextView;
import flipboard.gui.FLWebView;
import flipboard.gui.actionbar.FLActionBar;

public class LightBoxHintActivity extends FlipboardActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigationBarVisible = false;
        setContentView(LayoutIds.lightbox_hint);

        FLActionBar actionBar = getFlipActionBar();
        actionBar.showUpButton(true, true);

        Bundle extras = getIntent().getExtras();
        // The title is optional; without it the action bar keeps its layout text.
        if (extras.containsKey("extra_title")) {
            String title = extras.getString("extra_title");
            FLTextView titleApp = (FLTextView) actionBar.findViewById(ViewIds.action_bar_title);
            titleApp.setText(title);
        }

        String url = extras.getString("extra_url");
        FLWebView webView = (FLWebView) findViewById(ViewIds.web_view);
        WebViewClient webViewClient = new LightBoxWebViewClient(this, this);
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(url);
    }

    @Override
    protected final void applyExitTransition() {
        // No animation for the screen coming in; this one leaves with the lightbox exit animation.
        overridePendingTransition(0, AnimIds.lightbox_exit);
    }

    /** A link tapped in the hint is handled as in any web view of the app, and the lightbox closes. */
    static class LightBoxWebViewClient extends flipboard.util.FLWebViewClient {
        final android.app.Activity activity;

        LightBoxWebViewClient(android.content.Context context, android.app.Activity activity) {
            super(context, null);
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
            // The base client's answer is returned unchanged, so a URL it doesn't handle still
            // loads in the web view.
            boolean handled = super.shouldOverrideUrlLoading(view, url);
            if (handled) {
                activity.finish();
            }
            return handled;
        }
    }

}
