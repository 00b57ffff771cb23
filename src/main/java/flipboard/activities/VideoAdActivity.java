/*
 * Plays a full-screen video ad from the URL in the launching intent, reports quartile impressions
 * and the watched time, and closes itself when playback ends or fails. onCreate reads the intent
 * extras. Each onStart then requests audio focus and rebuilds the layout, the video view and its
 * controller through setUpVideoView, showing a loading dialog until onPrepared or
 * onVideoSizeChanged sees a real video size. FLVideoView's progress callback and onCompletion both
 * feed reportImpressions, which keeps one flag per quartile in impressionReported. finish sends
 * the playback-duration metric only if playback was prepared, and always returns the time the
 * activity was active as result code 3.
 */
package flipboard.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;

import flipboard.cn.R;
import flipboard.gui.FLVideoView;
import flipboard.gui.dialog.FLProgressDialog;
import flipboard.model.Ad;
import flipboard.service.FLAdManager;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManagerKt;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;
import flipboard.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class VideoAdActivity extends FeedActivity implements MediaPlayer.OnCompletionListener
        , MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener
        , MediaPlayer.OnVideoSizeChangedListener {
    public static final Log LOG = Log.getLog("video");
    public MediaController mediaController;
    public FLVideoView videoView;
    /**
     * Set only in onPrepared, after a non-null videoView has started. finish relies on it before
     * reading the watched time from videoView.
     */
    public boolean playbackPrepared = false;

    /**
     * True only when setUpVideoView got through every step without an exception; onResume finishes
     * the activity if this is still false on a later resume.
     */
    public boolean videoUriSet;
    public String videoUrl;
    /**
     * Compared against "landscape" and "portrait" in setUpVideoView; any other value, including
     * null, leaves the requested orientation alone.
     */
    public String orientation;
    /**
     * Both dimensions stay 0 until onPrepared or onVideoSizeChanged fills them;
     * onConfigurationChanged passes whatever is current to applyVideoAspect.
     */
    public int videoWidth;
    public int videoHeight;
    public boolean firstResume = true;
    public Ad.MetricValues metricValues;
    /**
     * Five slots, for indexes 0 to 4 as computed in reportImpressions (0, 25, 50, 75 and 100
     * percent). Only reportImpressions sets them, always downward from the reached index, so the
     * set slots always form a run starting at index 0.
     */
    public final AtomicBoolean[] impressionReported = new AtomicBoolean[5];

    /**
     * Goes through the overridden finish, so the watch-time metric and the active-time result are
     * sent here too.
     */
    public void dismiss() {
        FlipboardActivity.ACTIVITY_LOG.debug("VideoAdActivity dismiss");
        finish();
    }

    public void loadVideo(Uri uri) {
        setUpVideoView(uri);
    }

    public void setUpVideoView(Uri uri) {
        // The orientation is locked before the content view is set up; an unknown value keeps
        // whatever the system chooses.
        if ("landscape".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if ("portrait".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Loading dialog id 10 from onCreateDialog. It stays up until onPrepared or
        // onVideoSizeChanged sees a width and height that are both above 0, or until the user
        // cancels it.
        showDialog(10);
        try {
            setContentView(R.layout.video_landscape);
            RelativeLayout videoLayout = (RelativeLayout) findViewById(R.id.video_landscape_layout);
            videoLayout.setBackgroundColor(getResources().getColor(R.color.true_black));

            // Initial size of 48 by 80 pixels, centred vertically; applyVideoAspect is later given
            // the real video size and orientation mode.
            RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(48, 80);
            videoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

            videoView = new FLVideoView(this, new FLVideoView.TouchEventCallback() {
                @Override
                public void onTouch() {
                    // Touches are ignored while the activity is paused or finishing; otherwise
                    // they toggle the controller, which stays up for 5000 ms.
                    if (resumed && !isFinishing()) {
                        if (mediaController.isShowing()) {
                            mediaController.hide();
                        } else {
                            mediaController.show(5000);
                        }
                    }
                }
            }, new FLVideoView.DurationCallback() {
                @Override
                public void onProgress(int percentPlayed) {
                    // Each progress update may reach a new quartile; slots that are already set
                    // make the call stop at once.
                    reportImpressions(percentPlayed);
                }
            });
            videoLayout.addView(videoView, videoLayoutParams);

            // Keeps the video surface drawn above the rest of the window.
            videoView.setZOrderOnTop(true);
            videoView.setOnCompletionListener(this);
            videoView.setOnErrorListener(this);
            videoView.setOnPreparedListener(this);
            videoView.setOnClickListener(this);
            // Both show overloads do nothing unless the activity is active and not finishing, and
            // they log any throwable from the platform's show instead of letting it escape.
            mediaController = new MediaController(this) {
                @Override
                public void show(int timeout) {
                    if (isActive() && !isFinishing()) {
                        try {
                            super.show(timeout);
                        } catch (Throwable t) {
                            Log.MAIN.logThrowable(t);
                        }
                    }
                }

                @Override
                public void show() {
                    if (isActive() && !isFinishing()) {
                        try {
                            super.show();
                        } catch (Throwable t) {
                            Log.MAIN.logThrowable(t);
                        }
                    }
                }
            };
            mediaController.setAnchorView(videoView);
            mediaController.setMediaPlayer(videoView);
            videoView.setMediaController(mediaController);
            // Setting the URI begins preparation, which later reaches onPrepared or onError on
            // this activity.
            videoView.setVideoURI(uri);
            videoUriSet = true;
        } catch (Exception e) {
            // Any failure above is only logged and leaves videoUriSet false, so the next onResume
            // after the first one finishes the activity.
            LOG.error(e);
        }
    }

    public final int getScreenOrientationMode() {
        Display display = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        // Uses the default display's current size, so the result follows rotation. For example,
        // 1080 by 1920 gives 1 and 1920 by 1080 gives 2.
        display.getSize(screenSize);
        // 1 = portrait, 2 = landscape, 3 = square
        int orientationMode;
        if (screenSize.x == screenSize.y) {
            orientationMode = 3;
        } else if (screenSize.x < screenSize.y) {
            orientationMode = 1;
        } else {
            orientationMode = 2;
        }
        return orientationMode;
    }



    /**
     * Reports every quartile up to the one reached that has not been reported yet, stopping at the
     * first slot already set.
     */
    public void reportImpressions(int percentPlayed) {
        // Map duration value to appropriate indexes
        int index = Math.round(
                ((float) Math.floor(Math.abs(percentPlayed / 25.0)) * 25)
                        / 25);

        // Mark the current index and all preceding indexes to avoid replaying quartiles
        while (index >= 0 && !impressionReported[index].getAndSet(true)) {
            if (metricValues != null) {
                // Each quartile index is mapped to its own impression string by metricValues.
                String imp = metricValues.getImpressionForPosition(index);
                FLAdManager.sendImpression(imp, FLAdManager.ImpressionEvent.IMPRESSION, null, null);

            }
            index--;
        }
    }

    @Override
    public String getPageName() {
        return "video_ad";
    }

    @Override
    public void finish() {
        // Checking playbackPrepared first means videoView has already been created and started
        // when its watched time is read.
        if (playbackPrepared && metricValues != null) {
            long actualWatchTimeMs = videoView.getTotalWatchedTime();
            FLAdManager.sendMetric(metricValues.playback_duration, actualWatchTimeMs);
        }
        Intent intent = new Intent();
        // activeTime and resumeTime come from the base activity. If the activity is still resumed,
        // the current stretch is added: for example, 4000 ms stored plus a resume 1500 ms ago
        // gives 5500 ms.
        long stayActiveDuration = activeTime;
        if (resumeTime > 0) {
            stayActiveDuration = activeTime + (System.currentTimeMillis() - resumeTime);
        }
        intent.putExtra("extra_result_active_time", stayActiveDuration);
        // The caller receives result code 3 with the duration under "extra_result_active_time".
        setResult(3, intent);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        FlipboardActivity.ACTIVITY_LOG.debug("VideoAdActivity onPause");
        super.onBackPressed();
    }

    @Override
    public void onClick(@NonNull View v) {
        // The analytics tracker sees every click, even when the click is then ignored during touch
        // tracking.
        Tracker.onClick(v);
        if (flipboardManager.isTouchTracking()) {
            return;
        }
        if (mediaController != null && resumed && !isFinishing()) {
            mediaController.show(5000);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Audio focus is released here as well as in onStop, since dismiss ends the activity
        // straight away.
        FlipboardManagerKt.INSTANCE.getAudioControl().abandonFocus(this);
        // Passing 100 maps to slot 4, so any quartiles the progress callback missed are reported
        // before closing.
        reportImpressions(100);
        dismiss();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The existing content is laid out again for the new configuration, and the video aspect
        // is reapplied with the new orientation mode.
        final View mainView = getContentView();
        if (mainView != null) {
            mainView.requestLayout();
            mainView.invalidate();
        }

        if (videoView != null) {
            videoView.applyVideoAspect(videoWidth, videoHeight, getScreenOrientationMode());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before anything else so the no-title feature is requested before any content is
        // attached to the window.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // getExtras() is assumed non-null, so the activity must be started with at least one
        // extra.
        videoUrl = getIntent().getExtras().getString("url");
        metricValues = getIntent().getExtras().getParcelable("impressionValues");
        orientation = getIntent().getExtras().getString("orientation");
        // A missing metric bundle only records a performance count; playback still goes ahead, and
        // the impressions and duration metric are skipped.
        if (metricValues == null) {
            FlipboardUsageManager.submitPerformanceCount(UsageEvent.EventAction.unwanted, "video_activity_has_null_metric_values", 1);
        }
        if (videoUrl == null) {
            LOG.warning("No URL given");
            FlipboardManager.sharedInstance.noOpHook(getString(R.string.compose_url_shorten_error));
            finish();
        }

        // The slots must exist before any call to reportImpressions; each one starts as false.
        for (int i = 0; i < impressionReported.length; i++) {
            impressionReported[i] = new AtomicBoolean();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        switch (id) {
            // Only id 10, the loading dialog, is known here; any other id returns null.
            case 10:
                FLProgressDialog loadingDialog = new FLProgressDialog(this, R.string.loading_video);
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Removing the dialog on cancel discards the managed instance, so the next
                        // showDialog(10) builds a fresh one.
                        removeDialog(10);
                    }
                });
                dialog = loadingDialog;
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        // The controller popup is hidden before the activity is torn down.
        if (mediaController != null && mediaController.isShowing()) {
            mediaController.hide();
        }
        super.onDestroy();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LOG.errorFormat("Error playing video ad: %d, %d", what, extra);
        dismiss();
        // Returning true marks the error as handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    @Override
    public void onPause() {
        FlipboardActivity.ACTIVITY_LOG.debug("VideoAdActivity onPause");
        // The null check runs inside the task, so it sees whatever videoView holds when the task
        // runs.
        flipboardManager.executeBackground("VideoAdActivity:onPause", new Runnable() {
            @Override
            public void run() {
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    }
                }
            }
        });
        super.onPause();
    }

    @Override
    public void onPrepared(@NonNull MediaPlayer mediaPlayer) {
        videoHeight = mediaPlayer.getVideoHeight();
        videoWidth = mediaPlayer.getVideoWidth();
        // Audio-only or unsized media reports 0 here, so the loading dialog stays until
        // onVideoSizeChanged gives a real size.
        if (videoHeight > 0 && videoWidth > 0) {
            removeDialog(10);
        }
        // The size listener is added only after preparation, so size changes are tracked from this
        // point on.
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaController.setEnabled(true);
        mediaPlayer.setScreenOnWhilePlaying(true);
        if (videoView != null) {
            videoView.applyVideoAspect(videoWidth, videoHeight, getScreenOrientationMode());
            videoView.start();
            // Setting this gates the watched-time metric in finish.
            playbackPrepared = true;
        }
    }

    @Override
    public void onResume() {
        FlipboardActivity.ACTIVITY_LOG.debug("VideoAdActivity onResume");
        super.onResume();
        // The first resume follows the onStart that just loaded the video. Later resumes finish
        // the activity if setting up the video failed.
        if (!firstResume) {
            if (!videoUriSet) {
                finish();
            }
        }
        firstResume = false;
        Window window = getWindow();
        // Full screen is reapplied on every resume, with the force-not-fullscreen flag cleared
        // first so the two do not conflict.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onStart() {
        FlipboardActivity.ACTIVITY_LOG.debug("VideoAdActivity onStart");
        super.onStart();
        FlipboardManagerKt.INSTANCE.getAudioControl().requestFocus(this);
        // This runs on every start, so coming back to the activity rebuilds the layout, video view
        // and controller and loads the URL again.
        loadVideo(Uri.parse(videoUrl));
    }

    @Override
    public void onStop() {
        // Pairs with the focus request in onStart.
        FlipboardManagerKt.INSTANCE.getAudioControl().abandonFocus(this);
        super.onStop();
    }

    @Override
    public void onVideoSizeChanged(@NonNull MediaPlayer mediaPlayer, int width, int height) {
        videoHeight = height;
        videoWidth = width;
        if (videoHeight > 0 && videoWidth > 0) {
            removeDialog(10);
        }
        // Unlike onConfigurationChanged, this uses the new width and height straight from the
        // player.
        videoView.applyVideoAspect(width, height, getScreenOrientationMode());
    }

    public void initFeed() {
    }
}
