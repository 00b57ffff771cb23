package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;

/** WebView that does not apply text scaling. */
public class FLWebViewNoScale extends FLWebView {
    public FLWebViewNoScale(Context context, AttributeSet atts) {
        super(context, atts);
    }

    @Override
    public void setTextScale(WebSettings settings) {
        // Don't scale text.
    }
}
