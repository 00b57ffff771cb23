package flipboard.gui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Opens new-window links externally and turns away JS dialogs and fullscreen custom views.
 */
public class FLWebChromeClient extends WebChromeClient {
    @Override
    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
        // Takes the URL from the last hit test, the link that was tapped, not from resultMsg, so
        // the WebView never gets a new window.
        WebView.HitTestResult result = view.getHitTestResult();
        if (result != null) {
            String data = result.getExtra();
            if (data != null) {
                Context context = view.getContext();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                // Uses the view's context; a context that is not an Activity gets
                // FLAG_ACTIVITY_NEW_TASK, and a URL with no handler is ignored.
                if (!(context instanceof Activity)) {
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    context.startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    // No app handles this URL.
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Dismiss the custom view right away.
        super.onShowCustomView(view, callback);
        // Hidden right after it is shown, so fullscreen custom views never stay up.
        callback.onCustomViewHidden();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        result.cancel();
        // Returns true with the result cancelled, so no alert dialog is shown.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        result.cancel();
        // Returning true with a cancelled result makes confirm() resolve as false and shows no
        // dialog.
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        // A cancelled prompt gives null to the page's prompt() call.
        result.cancel();
        return true;
    }
}
