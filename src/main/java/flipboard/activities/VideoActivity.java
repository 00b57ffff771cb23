/*
 * Plays a video item, choosing the playback route from the intent extras. onStart reads the "uri"
 * extra, takes the real address from its "url" query parameter, and calls dispatchVideo once for
 * each new address. dispatchVideo either embeds the given HTML in a WebView, plays the stream in
 * an FLVideoView with a MediaController, opens a YouTube link, or hands the URI to another app.
 * The MediaPlayer callbacks size the view, dismiss loading dialog 10, and finish the activity when
 * playback ends or fails. finish returns the accumulated active time as a result extra, including
 * time that child activities reported back.
 */
package flipboard.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;

import flipboard.cn.R;
import flipboard.gui.FLVideoView;
import flipboard.gui.FLWebChromeClient;
import flipboard.gui.FLWebView;
import flipboard.gui.dialog.FLProgressDialog;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;

import java.util.List;

public class VideoActivity extends FeedActivity implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener,
        MediaPlayer.OnVideoSizeChangedListener {

    public static final Log VIDEO_LOG = Log.getLog("video");
    public static final Log USAGE_LOG = Log.getLog("usage");


    /**
     * Set first thing in onCreate. onDestroy measures the whole view duration from here, inactive
     * time included.
     */
    public long createTime;
    public FLVideoView videoView;
    /**
     * The last address dispatched. onStart compares against it so that starting again with the
     * same address does not reload it.
     */
    public Uri currentUri;
    public RelativeLayout landscapeLayout;
    public MediaController mediaController;
    /**
     * Together with videoHeight, holds the latest size reported by MediaPlayer. Both stay 0 until
     * onPrepared runs, and both feed applyVideoAspect.
     */
    public int videoWidth;
    public int videoHeight;
    /**
     * Set only when loadEmbedHtml or playVideo finishes setup without an exception. Any later
     * onResume finishes the activity while this is false.
     */
    public boolean videoLoaded;
    /**
     * Kept so that abandonAudioFocus receives the same instance that requestAudioFocus was given.
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusListener;
    public WebView embedWebView;

    //fromSection在onCreate中会根据extra中的值设置
    public boolean fromSection;

    //isActive表示Activity是否已经被创建过一次
    public boolean isActive;

    /**
     * Static and shared by all instances. It is refilled from the default display on each
     * loadEmbedHtml call.
     */
    public static DisplayMetrics displayMetrics = new DisplayMetrics();

    public boolean isFirstLaunch = true;
    /**
     * The sum of the active times that child activities return through onActivityResult. finish
     * adds it to the total.
     */
    public long extraActiveTime;

    /**
     * Its player callbacks do nothing. onError returns true so the error counts as handled, and
     * onInfo returns false.
     */
    public static class WChromeClient extends FLWebChromeClient implements
            MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

        @Override
        public void onCompletion(MediaPlayer player) {
        }

        @Override
        public boolean onError(MediaPlayer player, int what, int extra) {
            return true;
        }

        @Override
        public boolean onInfo(MediaPlayer player, int what, int extra) {
            return false;
        }

    }

    /**
     * Keeps navigation inside the embed WebView. Because shouldOverrideKeyEvent returns true, the
     * WebView leaves key events to the activity.
     */
    public class WClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Tracker.onPageFinished(this, view, url);
            // The page has loaded, so the loading dialog shown in loadEmbedHtml is removed.
            removeDialog(10);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Tracker.onPageStarted(this, view, url, favicon);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        createTime = System.currentTimeMillis();
        // Window features must be requested before any content view is set, so this runs ahead of
        // super.onCreate.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        isActive = true;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromSection = extras.getBoolean("fromSection");
            if (fromSection) {
                String sidebarKey = extras.getString("source");
                // currentItem and section come from FeedActivity. The "source" extra is passed as
                // the sidebar key.
                DetailActivity.trackItemEntered(currentItem, section, sidebarKey);
            }
        }
    }

    /**
     * Shows the loading dialog, builds an FLWebView with JavaScript and plugins turned on, and
     * puts it in the landscape layout. It then loads the embed HTML with its size placeholders
     * filled in. Any exception is logged, and videoLoaded then stays false.
     */
    public void loadEmbedHtml(Uri uri, String html, int embedWidth, int embedHeight) {
        try {
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            showDialog(10);

            embedWebView = new FLWebView(this);

            WebSettings settings = embedWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setPluginState(WebSettings.PluginState.ON);
            embedWebView.setWebViewClient(new WClient());
            embedWebView.setWebChromeClient(new WChromeClient());

            setContentView(R.layout.video_landscape);
            landscapeLayout = (RelativeLayout) findViewById(R.id.video_landscape_layout);

            // Converts the screen width from pixels to dp on the 160 dpi baseline. Example: 1080
            // px at 480 dpi gives 1080 / 480 * 160 = 360.
            int webWidth = (int) ((float) displayMetrics.widthPixels / displayMetrics.densityDpi * 160);
            int webHeight;
            if (embedWidth == 0 || embedHeight == 0) {
                // With no usable embed size, a 4:3 shape is used. Example: 360 * 480 / 640 = 270.
                // With a 16x9 embed the height is 360 * 9 / 16 = 202, because integer division
                // drops the .5.
                webHeight = webWidth * 480 / 640;
            } else {
                webHeight = webWidth * embedHeight / embedWidth;
            }
            // isActive is set in onCreate and cleared in onDestroy.
            if (isActive) {
                // View以及gif图片是否重复显示，通过判空即可搞定
                if (embedWebView.getParent() == null) {
                    landscapeLayout.addView(embedWebView);
                }
            }
            // "{width}px" becomes 100% so the embed fills the layout width. "{height}px" becomes
            // the computed dp height. The video URI is the base URL, so relative links in the HTML
            // resolve against it.
            embedWebView.loadDataWithBaseURL(uri.toString(),
                    html.replace("{width}px", "100%").replace("{height}px", Integer.toString(webHeight) + "px"),
                    "text/html", "utf-8", null);
            videoLoaded = true;
        } catch (Exception e) {
            VIDEO_LOG.logException(e);
        }
    }

    /**
     * Shows the loading dialog before either branch, so the dialog is also shown on the HLS path
     * just before the activity finishes.
     */
    public void playVideo(Uri uri) {
        showDialog(10);
        if (uri != null) {
            // For HLS playlists an outside player is started and this activity is finished. Setup
            // below is skipped.
            if (uri.toString().endsWith(".m3u8")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "video/mp4");
                startActivity(intent);
                finish();
                return;
            }
        }
        try {
            setContentView(R.layout.video_landscape);
            landscapeLayout = (RelativeLayout) findViewById(R.id.video_landscape_layout);
            landscapeLayout.setBackgroundColor(getResources().getColor(R.color.true_black));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(48, 80);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            // A tap toggles the controls. They are touched only while the activity is resumed and
            // not finishing, because mediaController is assigned just after this view is created.
            videoView = new FLVideoView(VideoActivity.this, new FLVideoView.TouchEventCallback() {
                @Override
                public void onTouch() {
                    if (resumed && !isFinishing()) {
                        if (mediaController.isShowing()) {
                            mediaController.hide();
                        } else {
                            mediaController.show(5000);
                        }
                    }
                }
            });
            landscapeLayout.addView(videoView, params);
            videoView.setZOrderOnTop(true);
            videoView.setOnCompletionListener(this);
            videoView.setOnErrorListener(this);
            videoView.setOnPreparedListener(this);
            videoView.setOnClickListener(this);
            // Both show overloads are guarded by isActive() and isFinishing(). Any Throwable from
            // the base show is logged instead of ending the activity.
            mediaController = new MediaController(VideoActivity.this) {
                @Override
                public void show(int timeout) {
                    if (isActive() && !isFinishing()) {
                        try {
                            super.show(timeout);
                        } catch (Throwable t) {
                            Log.main.printStackTrace(t);
                        }
                    }
                }

                @Override
                public void show() {
                    if (isActive() && !isFinishing()) {
                        try {
                            super.show();
                        } catch (Throwable t) {
                            Log.main.printStackTrace(t);
                        }
                    }
                }
            };
            // The controller is anchored and bound to the view before setVideoURI starts preparing
            // the stream, which later calls onPrepared.
            mediaController.setAnchorView(videoView);
            mediaController.setMediaPlayer(videoView);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(uri);

            AudioManager aManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (null != aManager) {
                // Focus changes are ignored. The instance exists only so it can be abandoned later
                // in onPause or onCompletion.
                audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
                    @Override
                    public void onAudioFocusChange(int focusChange) {
                    }
                };
                aManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
            videoLoaded = true;
        } catch (Exception e) {
            VIDEO_LOG.logException(e);
        }
    }

    public void openYoutubeVideo(final Uri uri) {
        // Only the first "v" parameter is read. Without one the activity finishes. With one the
        // link is opened by another app, and a failure to start it is only logged.
        final List<String> ids = uri.getQueryParameters("v");
        final String id = ids != null && !ids.isEmpty() ? ids.get(0) : null;
        if (id != null) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e) {
                VIDEO_LOG.logException(e);
            }
        } else {
            finish();
        }
    }

    /**
     * Compares the raw width and height of the default display. Example: 1080x1920 gives
     * ORIENTATION_PORTRAIT, and equal sides give ORIENTATION_SQUARE.
     */
    public final int getOrientation() {
        Display display = getWindowManager().getDefaultDisplay();
        if (display.getWidth() == display.getHeight()) {
            return Configuration.ORIENTATION_SQUARE;
        } else {
            return display.getWidth() < display.getHeight() ? Configuration.ORIENTATION_PORTRAIT :
                    Configuration.ORIENTATION_LANDSCAPE;
        }
    }

    /**
     * Checks run in this order: embed HTML for hosts other than the excluded one, then "h264" in
     * domain, then a youtube.com host, then a generic ACTION_VIEW. domain is the host of the
     * wrapper URI from the extras, not of this uri.
     */
    public void dispatchVideo(Uri uri, String domain, String html, int embedWidth, int embedHeight) {
        if ((html != null) && (!uri.getHost().contains("youku.com"))) {
            loadEmbedHtml(uri, html, embedWidth, embedHeight);
        } else {
            if ("h264".equals(domain)) {
                playVideo(uri);
            } else if (uri.getHost().indexOf("youtube.com") != -1) {
                openYoutubeVideo(uri);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        }
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        // Total = accumulated activeTime, plus the time since the last activity when
        // resumeTime > 0, plus the time reported by child activities. Example: 4000 + 1500 +
        // 2000 = 7500 ms.
        long activeTime = this.activeTime;
        if (resumeTime > 0) {
            activeTime += (System.currentTimeMillis() - resumeTime);
        }
        activeTime += extraActiveTime;
        // onActivityResult reads this same key, so a parent VideoActivity adds this child's time
        // to its own total.
        data.putExtra("extra_result_active_time", activeTime);
        setResult(3, data);
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // Adds rather than replaces, so several child results pile up. A missing key
                // counts as 0.
                extraActiveTime += bundle.getLong("extra_result_active_time", 0L);
            }
        }
    }

    @Override
    public void onBackPressed() {
        USAGE_LOG.info("VideoActivity onPause");
        super.onBackPressed();
    }

    @Override
    public void onClick(@NonNull View view) {
        Tracker.onClick(view);
        // The tap is dropped while the manager is blocking clicks.
        if (flipboardManager.isClickBlocked()) {
            return;
        }
        if (mediaController != null && resumed && !isFinishing()) {
            mediaController.show(5000);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Gives up the transient audio focus that playVideo took, then closes the activity.
        AudioManager aManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (null != aManager && null != audioFocusListener) {
            aManager.abandonAudioFocus(audioFocusListener);
        }
        dismissVideo();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Lays the views out again and re-applies the video aspect with a freshly read
        // orientation, so the picture keeps its proportions after rotation.
        super.onConfigurationChanged(newConfig);

        View vc = getContentView();
        if (vc != null) {
            vc.requestLayout();
            vc.invalidate();
        }

        if (embedWebView != null) {
            embedWebView.requestLayout();
            embedWebView.invalidate();
        }

        if (videoView != null) {
            videoView.applyVideoAspect(videoWidth, videoHeight, getOrientation());
        }
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        switch (id) {
            case 10:
                Dialog loadingDialog = new FLProgressDialog(VideoActivity.this,
                        R.string.loading_video);

                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        removeDialog(10);
                    }
                });
                return loadingDialog;
        }
        return null;
    }

    @Override
    public void onDestroy() {
        // Loading empty data into the embed WebView replaces the embedded page before the activity
        // is destroyed. The logged durations are converted from milliseconds to seconds.
        if (mediaController != null && mediaController.isShowing()) {
            mediaController.hide();
        }
        if (embedWebView != null) {
            embedWebView.loadData("", "text/html", "utf-8");
        }
        float itemViewSeconds = (System.currentTimeMillis() - createTime) / 1000.0f;
        USAGE_LOG.infoFormat("VideoActivity item view duration (not video play duration) including inactive time: %s seconds", itemViewSeconds);
        USAGE_LOG.infoFormat("VideoActivity activeTime: %s seconds", activeTime / 1000.0);
        USAGE_LOG.infoFormat("VideoActivity: now-resumeTime (sec): %s ", (System.currentTimeMillis() - resumeTime) / 1000.0);
        if (fromSection) {
            // Only when launched from a section, with the time since createTime in milliseconds.
            DetailActivity.trackItemViewed(currentItem, section, false, 1, 1,
                    System.currentTimeMillis() - createTime, null);
        }

        isActive = false;
        super.onDestroy();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Logs the player's what and extra codes, then closes the activity.
        VIDEO_LOG.errorFormat("Error playing video: %d, %d", what, extra);
        dismissVideo();
        return false;
    }

    @Override
    public void onPause() {
        USAGE_LOG.info("VideoActivity onPause");
        AudioManager aManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (null != aManager && null != audioFocusListener) {
            aManager.abandonAudioFocus(audioFocusListener);
        }
        flipboardManager.postToMainThread("VideoActivity:onPause", new Runnable() {
            @Override
            public void run() {
                if (null != videoView) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    }
                }
            }
        });
        if (FlipboardManager.webViewPauseSupported && embedWebView != null) {
            embedWebView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onPrepared(@NonNull MediaPlayer mp) {

        // The dialog stays up while either dimension is 0. onVideoSizeChanged removes it once a
        // positive size is reported.
        videoHeight = mp.getVideoHeight();
        videoWidth = mp.getVideoWidth();

        if (videoHeight > 0 && videoWidth > 0) {
            removeDialog(10);
        }

        mp.setOnVideoSizeChangedListener(this);
        mediaController.setEnabled(true);
        mp.setScreenOnWhilePlaying(true);

        // The extras are not null here, because onStart only reaches playVideo after it has
        // checked that they exist.
        Bundle bundle = getIntent().getExtras();
        if (bundle.getBoolean("should_loop")) {
            mp.setLooping(true);
        }

        if (null != videoView) {
            videoView.applyVideoAspect(videoWidth, videoHeight, getOrientation());
            videoView.start();
        }
    }

    @Override
    public void onResume() {
        USAGE_LOG.info("VideoActivity onResume");
        super.onResume();

        // After the first resume, a missing video means the item was handed to another app or
        // setup failed, so returning here closes the activity.
        if (!isFirstLaunch && !videoLoaded) {
            finish();
        }
        if (FlipboardManager.webViewPauseSupported && embedWebView != null) {
            embedWebView.onResume();
        }
        isFirstLaunch = false;

        // Full screen is forced on each resume, after the forced non-full-screen flag is cleared.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The "uri" extra wraps the real address in its "url" query parameter, which is decoded
        // and parsed. Width and height count only when both extras are present; otherwise they
        // stay 0, which selects the 4:3 fallback in loadEmbedHtml.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        Uri uri = (Uri) bundle.get("uri");
        String videoEmbedHTML = bundle.getString("videoEmbedHTML");
        int width = 0;
        int height = 0;
        if (bundle.containsKey("width") && bundle.containsKey("height")) {
            width = bundle.getInt("width");
            height = bundle.getInt("height");
        }
        if (uri != null) {
            Uri actualUri = Uri.parse(Uri.decode(uri.getQueryParameter("url")));
            String domain = uri.getHost();
            if (!actualUri.equals(currentUri)) {
                currentUri = actualUri;
                dispatchVideo(actualUri, domain, videoEmbedHTML, width, height);
            }
        }
    }

    @Override
    public void onVideoSizeChanged(@NonNull MediaPlayer mp, int width, int height) {
        videoHeight = height;
        videoWidth = width;
        if (videoHeight > 0 && videoWidth > 0) {
            removeDialog(10);
        }
        videoView.applyVideoAspect(width, height, getOrientation());
    }

    public void dismissVideo() {
        USAGE_LOG.info("VideoActivity dismiss");
        finish();
    }

    public void refreshFeed() {

    }

    @Override
    public String getPageName() {
        return "item_video";
    }
}
