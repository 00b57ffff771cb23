/*
 * Plays one YouTube video in an activity that hosts a player fragment under a toolbar of social
 * actions. onCreate takes the video id from the intent extras, creates the fragment and adds it to
 * the video container. The fragment's initialization then calls back into onInitializationSuccess,
 * which stores the player, wires the fullscreen and playback listeners and loads the video. On
 * failure it calls onInitializationFailure, whose recovery dialog returns through onActivityResult
 * with request code 1 and retries. The playback listener reads the fullscreen flag that
 * onFullscreen sets. finish() reports active time back to the caller, and on tablets a two-finger
 * pinch ends the activity.
 */
package flipboard.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.FeedItem;
import flipboard.toolbox.AndroidUtil;
import flipboard.util.Log;
import flipboard.util.YouTubeHelper;

/**
 * A full screen player for YouTube videos.
 */
public class YouTubePlayerActivity extends FeedActivity
        implements YouTubePlayer.OnFullscreenListener, YouTubePlayer.OnInitializedListener {

    /**
     * Shares the YouTube helper's logger, so messages from this screen and from the helper go to
     * the same log.
     */
    private static Log log = YouTubeHelper.log;

    /**
     * Set only in onInitializationSuccess and cleared in onDestroy; it is null until the fragment
     * has initialized, which is why onPause and onDestroy check it.
     */
    private YouTubePlayer player;
    private String videoId;
    private FLToolbar toolbar;
    private Dialog errorDialog;
    private YouTubePlayerSupportFragment playerFragment;

    /**
     * Distance in pixels between the first two pointers when the second finger went down; zero
     * means no pinch is being tracked.
     */
    private double pinchStartDistance;
    /**
     * Latest distance between the first two pointers, refreshed on every event with two or more
     * pointers.
     */
    private double pinchDistance;

    /**
     * Read from the intent extras; when true, entering in onCreate and viewing in onDestroy are
     * both tracked against the section.
     */
    private boolean fromSection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.info("creating YouTubePlayerActivity");

        if (currentItem == null && getIntent().getExtras() == null) {
            // Cannot create without an item or intent extras
            finish();
        } else {
            immersiveMode = true;
            setContentView(R.layout.youtube_player);
            toolbar = (FLToolbar) findViewById(R.id.toolbar);

            // set up toolbar
            toolbar = getFLToolbar();
            if (toolbar != null) {
                Menu menu = toolbar.getMenu();
                if (currentItem != null) {
                    // Social actions and menu entries act on the original of the item's primary
                    // item, while currentItem itself is still passed along to the toolbar.
                    FeedItem original = currentItem.getPrimaryItem().getOriginal();
                    toolbar.inflateSocialActions(section, original, true, true, currentItem, "detail");
                    populateToolbarMenu(toolbar, original, section, this);
                    super.onCreateOptionsMenu(menu);
                }
            }

            Bundle extras = getIntent().getExtras();

            // Only the intent extra supplies the id here; currentItem is not consulted for it.
            if (extras != null && extras.containsKey("youtube_video_id")) {
                videoId = extras.getString("youtube_video_id");
            }

            // With no video id and no item this calls finish() and returns, so no player
            // fragment is added.
            if (videoId == null) {
                if (currentItem == null) {
                    // Unable to fetch videoId
                    finish();
                    return;
                }
            }

            // The fragment is created at most once per activity instance, and the helper receives
            // this activity when building it.
            if (playerFragment == null) {
                playerFragment = YouTubeHelper.createPlayerFragment(this);
            }

            if (extras != null) {
                fromSection = extras.getBoolean("fromSection");
                // Entering is tracked only for launches flagged as coming from a section; the
                // matching viewed event is sent in onDestroy.
                if (fromSection) {
                    String source = extras.getString("source");
                    DetailActivity.trackItemEntered(currentItem, section, source);
                }
            }

            // The commit is asynchronous, so the fragment is not yet attached to the container
            // when onCreate returns.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.video_container, playerFragment);
            transaction.commit();
        }
    }

    @Override
    public final void onInitializationFailure(YouTubeInitializationResult result) {
        // Recoverable errors show the library's dialog with request code 1, which onActivityResult
        // checks for. A dialog that is already showing is kept, so repeated failures don't stack
        // dialogs. Other errors only show a toast with the result text.
        if (result.isUserRecoverableError()) {
            if (errorDialog == null || !errorDialog.isShowing()) {
                errorDialog = result.getErrorDialog(this, 1);
                errorDialog.show();
            }
        } else {
            String errorMessage = String.format(getString(R.string.error_player), result.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes back from the recovery dialog opened in onInitializationFailure.
        // The dialog is dropped, and the same fragment is initialized again, which leads to one of
        // the two initialization callbacks.
        if (requestCode == 1) {
            Log.main.info("recovery");
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            errorDialog = null;
            if (playerFragment != null) {
                playerFragment.initialize(
                        "YOUR_YOUTUBE_API_KEY", this);
            }
        }
    }

    @Override
    public final void onInitializationSuccess(YouTubePlayer youTubePlayer, boolean wasRestored) {
        player = youTubePlayer;
        youTubePlayer.addFullscreenControlFlag(8);
        youTubePlayer.addFullscreenControlFlag(4);
        youTubePlayer.setOnFullscreenListener(this);
        youTubePlayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
            @Override
            public final void onPlaying() {
                if (fullscreen) {
                    AndroidUtil.enterFullScreen(YouTubePlayerActivity.this);
                } else {
                    AndroidUtil.exitFullScreen(YouTubePlayerActivity.this);
                }
            }
        });
        // A restored player keeps its earlier video state, so the video is loaded only on a fresh
        // initialization.
        if (!wasRestored) {
            youTubePlayer.loadVideo(videoId);
        }
    }

    public final View getVideoContainer() {
        return getContentView().findViewById(R.id.video_container);
    }

    /**
     * Last state reported by the player through onFullscreen; it starts as windowed and is read
     * each time playback starts.
     */
    boolean fullscreen = false;
    @Override
    public final void onFullscreen(boolean b) {
        fullscreen = b;
        // The toolbar is hidden before entering fullscreen and shown again only after exiting, so
        // the two steps run in reverse order.
        if (b) {
            if (toolbar != null) {
                AndroidUtil.setVisibility(toolbar, View.GONE);
            }
            AndroidUtil.enterFullScreen(this);
        } else {
            AndroidUtil.exitFullScreen(this);
            if (toolbar != null) {
                AndroidUtil.setVisibility(toolbar, View.VISIBLE);
            }
        }
    }

    @Override
    protected void onPause() {
        try {
            if (player != null && !player.isPlaying()) {
                player.pause();
            }
        } catch (IllegalStateException e) {
            Log.main.error("%-E", e);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The player is released and nulled before super.onDestroy, so nothing later touches a
        // released player.
        if (player != null) {
            player.release();
            player = null;
        }

        if (fromSection) {
            // The accumulated activeTime is reported as the view time of the item entered in
            // onCreate.
            DetailActivity.trackItemViewed(currentItem, section, false, 1, 1, this.activeTime, null);
        }

        super.onDestroy();
    }

    protected final void applyExitAnimation() {
        // No enter animation is used for the screen underneath; this screen fades out.
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * Handles 2-finger pinch to minimize
     */
    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent event) {
        // Pinch handling runs only on tablets; on phones every event goes straight to the normal
        // dispatch.
        if  (FlipboardApplication.instance.isTablet()) {
            int actionMasked = event.getAction();
            if (event.getPointerCount() >= 2) {
                // Euclidean distance between pointers 0 and 1; for example, offsets of 30 and 40
                // pixels give 50.
                double x1 = Math.abs(event.getX(0) - event.getX(1));
                double y1 = Math.abs(event.getY(0) - event.getY(1));
                pinchDistance = Math.sqrt(Math.pow(x1, 2) + Math.pow(y1, 2));
            }

            // Because && binds tighter than ||, the ACTION_POINTER_2_DOWN check alone also records
            // the start distance.
            if (event.getPointerCount() == 2 && actionMasked == MotionEvent.ACTION_DOWN
                    || actionMasked == MotionEvent.ACTION_POINTER_2_DOWN) {
                pinchStartDistance = pinchDistance;
            }

            if (actionMasked == MotionEvent.ACTION_UP || (actionMasked & MotionEvent.ACTION_POINTER_UP) ==
                    MotionEvent.ACTION_POINTER_UP) {
                // A lift finishes the activity when the fingers ended no more than 10% farther
                // apart than they started. Starting at 200, an end distance of 220 finishes and
                // 221 does not; in that case the start distance resets to zero.
                if (pinchStartDistance > 0 &&
                        pinchDistance <= pinchStartDistance * 1.1) {
                    finish();
                    return true;
                }
                pinchStartDistance = 0;
            }

            // Events with several pointers are reported as unhandled and never dispatched, so the
            // views below see no multi-touch input.
            if (event.getPointerCount() > 1) {
                return false;
            }

            boolean returnValue = false;
            try {
                // An IllegalArgumentException from view dispatch is logged, and the event is
                // reported as unhandled.
                returnValue = super.dispatchTouchEvent(event);
            } catch (IllegalArgumentException e) {
                Log.main.error("%-E", e);
            }

            return returnValue;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    @Override
    public void finish() {
        Intent i = new Intent();
        // Time stored so far plus the current resumed stretch, if any; for example, 4000 ms stored
        // and resumed 2500 ms ago gives 6500 ms.
        long activeTime = this.activeTime;
        if (resumeTime > 0) {
            activeTime += (System.currentTimeMillis() - resumeTime);
        }

        i.putExtra("extra_result_active_time", activeTime);
        i.putExtra("usage_intent_extra_flipcount", 1);
        // Every path that ends the activity goes through here, so the caller always gets result
        // code 3 with the active time and a flip count of 1.
        setResult(3, i);

        super.finish();
    }

    @Override
    public final String getPageName() {
        return "item_youtube";
    }
}
