/*
 * Browser screen that loads a typed URL or search and posts the page being shown, with a caption,
 * into the user's magazine. onCreate binds the views, looks up the magazine from the "remoteId"
 * extra, configures the web view's settings and clients, loads the account avatar, and listens for
 * Enter in the URL field. loadUserInput turns the typed text into a URL, loads it, and reveals the
 * caption row and post button. The page-finished callback hides the progress bar and writes the
 * final URL back into the URL field.
 */
package flipboard.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.view.ViewCompat;

import butterknife.ButterKnife;

import flipboard.cn.R;
import flipboard.gui.FLEditText;
import flipboard.gui.FLTextView;
import flipboard.gui.FLWebChromeClient;
import flipboard.gui.FLWebView;
import flipboard.gui.TriangleView;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.Magazine;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AndroidUtil;
import flipboard.util.FLWebViewClient;
import flipboard.util.FlipboardUtil;
import flipboard.util.Load;

import java.util.regex.Matcher;

import okhttp3.HttpUrl;

/**
 * Simple web browsing activity that lets the user post the current page, with a caption, into a magazine.
 */
public class WebViewActivity extends FlipboardActivity {
    public FLEditText urlText;
    public FLToolbar toolbar;
    public FLWebView webView;
    public ProgressBar webProgressBar;
    public FLTextView postButton;
    public LinearLayout captionLayout;
    public FLEditText captionText;
    public ImageView avatar;
    public TriangleView triangle;
    public Magazine magazine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        Intent i = getIntent();
        String remoteId = i.getStringExtra("remoteId");

        // The magazine is resolved once here and used later by onPostClick.
        magazine = FlipboardManager.sharedInstance.getUser().getMagazineByRemoteId(remoteId);

        configureWebView();
        urlText.setHintTextColor(Color.BLACK);
        triangle.setFillColor(getResources().getColor(R.color.gray_90));
        Account account = FlipboardManager.sharedInstance.getUser().getAccount("flipboard");
        // The avatar is loaded only when the user has a flipboard account; otherwise the view
        // keeps its layout default.
        if (account != null) {
            Load.with(this).request()
                    .load(account.getAvatarUrl())
                    .placeholder(R.drawable.avatar_default)
                    .into(avatar);
        }
        urlText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is consumed on both key down and key up, but loading runs only on key down
                // and only for non-empty text, so each press loads once.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    String url = urlText.getText().toString();
                    if (event.getAction() == KeyEvent.ACTION_DOWN && url.length() != 0) {
                        loadUserInput(url);
                        AndroidUtil.hideSoftKeyboard(WebViewActivity.this);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public void onPostClick(View view) {
        String caption = captionText.getText().toString();
        // Posts webView.getUrl(), the page actually shown, which can differ from the typed text
        // after redirects or link clicks.
        FlipboardUtil.flipIntoMagazine(this, magazine, webView.getUrl(), caption);
    }

    public final void enablePostButton() {
        // Enabled together with the blue round background and white text; nothing here disables it
        // again.
        postButton.setEnabled(true);
        postButton.setBackgroundResource(R.drawable.paperbutton_round_blue);
        postButton.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public String getPageName() {
        return "flip_compose_web_view";
    }

    public void loadUserInput(String userInput) {
        String webs = userInput;
        Matcher matcher = Patterns.WEB_URL.matcher(userInput);
        if (matcher.find() && matcher.group().equals(userInput)) {
            if (!userInput.contains("://")) {
                webs = "http://" + userInput;
            }
        } else {
            HttpUrl searchUrl = new HttpUrl.Builder()
                    .scheme("https")
                    .host("www.google.com")
                    .addPathSegment("search")
                    .addQueryParameter("q", userInput)
                    .build();
            webs = searchUrl.toString();
        }

        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(webs);
        webProgressBar.setVisibility(View.VISIBLE);
        urlText.setText(webs);
        // This runs on every load, so the caption row fades in again even if it is already
        // showing.
        showCaptionLayout();
        enablePostButton();
    }

    public final void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSupportMultipleWindows(true);
        webView.setWebChromeClient(new FLWebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (webProgressBar.getVisibility() != View.VISIBLE) {
                    webProgressBar.setVisibility(View.VISIBLE);
                }
                // WebChromeClient reports progress from 0 to 100; it is scaled by 100 before being
                // set, so 42 becomes 4200.
                webProgressBar.setProgress(newProgress * 100);
            }
        });

        webView.setWebViewClient(new FLWebViewClient(this, null) {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // INVISIBLE keeps the bar's layout space, so the page does not shift when loading
                // ends.
                webProgressBar.setVisibility(View.INVISIBLE);
                // Pages reached by link taps also reveal the caption row, but only if it is not
                // already visible, so it is not faded again.
                if (captionLayout.getVisibility() != View.VISIBLE) {
                    showCaptionLayout();
                }
                urlText.setText(webView.getUrl());
            }
        });
    }

    public void showCaptionLayout() {
        // Alpha is reset to 0 before the view is made visible, so the fade always starts from
        // transparent.
        captionLayout.setAlpha(0);
        captionLayout.setVisibility(View.VISIBLE);
        // The fade waits 100 ms, then runs for 300 ms on a hardware layer, slowing down toward the
        // end.
        ViewCompat.animate(captionLayout)
                .alpha(1)
                .setStartDelay(100)
                .setDuration(300)
                .setInterpolator(new DecelerateInterpolator())
                .withLayer()
                .start();
    }
}
