/*
 * Shows a web page that is opened by POSTing the user's profile and device details as a form body,
 * and lets that page pick images from the device. onCreate sets up the WebView, installs both
 * clients, builds the form and posts it to the URL in the "detail_open_url" extra. When the page
 * asks for a file, onShowFileChooser stores the WebView's callback, and launchChooser then starts
 * the system content picker under request code 10000. onActivityResult sends the picked URI, or
 * null, back to whichever callback is waiting and then clears it.
 */
package flipboard.activities;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.applog.tracker.Tracker;

import flipboard.cn.R;
import flipboard.io.NetworkManager;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.JavaUtil;
import flipboard.util.AppPropertiesKt;

public class TucaoWebViewActivity extends FlipboardActivity {

    public WebView webView;
    public ValueCallback<Uri> fileCallback;         //回调获取image between API21
    public ValueCallback<Uri[]> filePathCallback;  //回调获取image above API 21
    public long startTime = 0;

    @Override
    public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        super.onActivityResult(aRequestCode, aResultCode, aData);//交给系统处理
        if (aRequestCode == 10000) {//对应跳转内容界面的返回确认
            if (null == fileCallback && null == filePathCallback) {//如果都不响应已经没用了，返回

                return;
            }
            // Null when the picker was cancelled or returned no intent. Only the single-URI
            // callback uses this value.
            Uri result = aData == null || aResultCode != RESULT_OK ? null : aData.getData();
            // The array callback wins when both are set; handleFileChooserResult builds its own
            // URI list from the intent.
            if (filePathCallback != null) {
                handleFileChooserResult(aRequestCode, aResultCode, aData);
            } else if (fileCallback != null) {
                fileCallback.onReceiveValue(result);
                // Cleared so one picker result is delivered to the page only once.
                fileCallback = null;
            }
        }
    }

    public WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            if (url == null) {
                return false;
            }

            try {
                if (url.startsWith("weixin://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                return true;
            }
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Tracker.onPageFinished(this, view, url);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Tracker.onPageStarted(this, view, url, favicon);
            super.onPageStarted(view, url, favicon);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_url_activity);
        webView = (WebView) findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                return false;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                TucaoWebViewActivity.this.filePathCallback = filePathCallback;
                launchChooser(TucaoWebViewActivity.this);
                return true;
            }
        });
        // If there is no "flipboard" account, the nickname and avatar fields are posted with no
        // value.
        Account account = FlipboardManager.instance.getUser().getAccount("flipboard");
        String nickname = "";
        String headIcon = "";
        if (account != null) {
            nickname = account.getName();
            headIcon = account.getAvatarUrl();
        }
        // An MD5 hash of the device id, so the same device always sends the same openid.
        String openId = JavaUtil.md5(AppPropertiesKt.getUdid());
        // Free-text values are URL encoded, so a name or URL that contains '&' or '=' keeps the
        // form body split correctly.
        String postData = "nickname=" + Uri.encode(nickname) +
                "&avatar=" + Uri.encode(headIcon) +
                "&openid=" + openId +
                "&clientInfo=" + Uri.encode(AppPropertiesKt.getDeviceInfo()) +
                "&clientVersion=" + AppPropertiesKt.getVersion() +
                "&os=android" + "&osVersion=" + Build.VERSION.SDK_INT +
                "&netType=" + (NetworkManager.instance.isOnWifi() ? "wifi" : "mobile") +
                "&imei=" + AndroidUtil.getImei(this);
        // The form body is sent as the POST payload to the URL from the launching intent.
        webView.postUrl(getIntent().getStringExtra("detail_open_url"), postData.getBytes());
    }

    public static void launchChooser(TucaoWebViewActivity webViewActivity) {
        webViewActivity.openImageChooser();
    }

    /**
     * Must match the literal request code checked in onActivityResult.
     */
    private final static int FILECHOOSER_RESULTCODE = 10000;

    public final void openImageChooser() {
        // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream. The
        // chooser wrapper lets the user pick which app supplies the image.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILECHOOSER_RESULTCODE);
    }

    @TargetApi(21)
    public final void handleFileChooserResult(int aRequestCode, int aResultCode, Intent aData) {
        if (aRequestCode == FILECHOOSER_RESULTCODE && filePathCallback != null) {
            Uri[] results = null;
            if (aResultCode == RESULT_OK && aData != null) {
                String dataString = aData.getDataString();
                ClipData clipData = aData.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        results[i] = clipData.getItemAt(i).getUri();
                    }
                }

                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
    }

    @Override
    public String getPageName() {
        return "tucao_webview";
    }

}
