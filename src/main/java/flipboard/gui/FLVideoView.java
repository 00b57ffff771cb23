/*
 * A VideoView that sizes itself to dimensions computed from the video's aspect ratio and the
 * screen, reports playback progress as a percentage, and totals the time actually watched. start()
 * records the duration and the start time, then begins a progress loop on the handler that reposts
 * itself every 400 ms while the video plays. pause() and the start of a seek fold the running
 * interval into watchedTime, and the end of a seek restarts the clock. onMeasure reports only
 * videoWidth and videoHeight, so the size changes only through applyVideoAspect. Touches go to
 * touchCallback and are not consumed.
 */
package flipboard.gui;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;

import flipboard.util.DevicePropertiesKt;

public class FLVideoView extends VideoView {
    /**
     * Size used by onMeasure until applyVideoAspect replaces it.
     */
    public int videoWidth = 480;
    public int videoHeight = 360;

    public DurationCallback durationCallback;
    public TouchEventCallback touchCallback;
    /**
     * Set from getDuration() in start(), in milliseconds; stays -1 until a start with a
     * DurationCallback.
     */
    public int duration = -1;
    public final Handler handler = new Handler();
    /**
     * Elapsed-realtime mark of the current watching interval; 0 means no interval is running.
     */
    public long playStartTime;
    public long watchedTime;
    public final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            reportProgress();
        }
    };

    public FLVideoView(Context context, TouchEventCallback touchCallback) {
        this(context, touchCallback, null);
    }

    public void applyVideoAspect(int width, int height, int fitMode) {
        // A zero dimension leaves the previous size untouched and skips the relayout.
        if (width != 0 && height != 0) {
            if (fitMode != 2) { // Aspect Fit
                // Fit uses the shorter screen side as the width in either orientation. On a
                // 1080x1920 screen, a 1280x720 video gets 1080 by 1080*720/1280 = 607.
                videoWidth = Math.min(DevicePropertiesKt.getScreenWidth(), DevicePropertiesKt.getScreenHeight());
                videoHeight = videoWidth * height / width;
            } else { //Aspect Fill
                int maxSide = Math.max(DevicePropertiesKt.getScreenWidth(), DevicePropertiesKt.getScreenHeight());
                int minSide = Math.min(DevicePropertiesKt.getScreenWidth(), DevicePropertiesKt.getScreenHeight());
                // Cross-multiplied compare of the video ratio with the screen ratio, done in
                // integers to avoid a float division: a video narrower than the screen takes its
                // width and overflows its height, a wider one the reverse.
                if (width * minSide < height * maxSide) {
                    videoWidth = maxSide;
                    // On a 1080x1920 screen a 640x480 video compares 691200 < 921600, so it
                    // becomes 1920 by 1440.
                    videoHeight = maxSide * height / width;
                } else {
                    videoWidth = minSide * width / height;
                    videoHeight = minSide;
                }
            }

            SurfaceHolder holder = getHolder();
            // The fixed surface size keeps the decoded frame at the computed size rather than the
            // layout's.
            holder.setFixedSize(videoWidth, videoHeight);
            requestLayout();
            invalidate();
        }
    }

    public void reportProgress() {
        if (isPlaying() && durationCallback != null) {
            // Integer percent: a position of 30000 ms in a 120000 ms video gives 25.
            durationCallback.onProgress(100 * getCurrentPosition() / duration);
            // The loop ends by itself once playback stops or the callback is cleared; start()
            // begins it again.
            handler.postDelayed(progressRunnable, 400L);
        }
    }

    public void accumulateWatchedTime() {
        // Resetting playStartTime to 0 makes repeat calls add nothing, so pause() followed by
        // getTotalWatchedTime() counts an interval once. Started at 10000 and paused at 25000 adds
        // 15000 ms.
        if (playStartTime != 0) {
            watchedTime += SystemClock.elapsedRealtime() - playStartTime;
        }
        playStartTime = 0;
    }

    public long getTotalWatchedTime() {
        accumulateWatchedTime();
        // Capped at the video length, so rewatching never reports more than the duration; before
        // any counted start, duration is -1 and so is the result.
        return Math.min(duration, watchedTime);
    }

    @Override
    public void pause() {
        super.pause();
        accumulateWatchedTime();
    }

    @Override
    public void setMediaController(MediaController controller) {
        super.setMediaController(controller);
        // Looks up the platform's own progress bar by resource name; the controller's layout must
        // contain that id.
        SeekBar seekBar = (SeekBar) controller.findViewById(getResources().getIdentifier("mediacontroller_progress", "id", "android"));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(@NonNull SeekBar seekBar, int progress, boolean fromUser) {
                // This listener replaces the controller's own, so it seeks as that one did.
                if (fromUser) {
                    // The product is taken in long because a long duration times the bar position
                    // can exceed int. Duration 120000, progress 250, max 1000 seeks to 30000.
                    seekTo((int) ((long) getDuration() * progress / seekBar.getMax()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the watch clock while the user drags, so seeking time is not counted.
                accumulateWatchedTime();
            }

            @Override
            public void onStopTrackingTouch(@NonNull SeekBar seekBar) {
                Tracker.onStopTrackingTouch(seekBar);
                // Restarts the clock after the seek, whether or not a DurationCallback is set.
                playStartTime = SystemClock.elapsedRealtime();
            }
        });
    }

    @Override
    public void start() {
        // Guard keeps a repeat start from resetting the clock or starting a second progress loop.
        if (!isPlaying()) {
            super.start();
            if (durationCallback != null) {
                duration = getDuration();
                reportProgress();
                // Without a DurationCallback no start time is set, so plain playback adds no
                // watched time.
                playStartTime = SystemClock.elapsedRealtime();
            }
        }
    }

    public FLVideoView(Context context, TouchEventCallback touchCallback, DurationCallback durationCallback) {
        super(context);
        this.touchCallback = touchCallback;
        this.durationCallback = durationCallback;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(videoWidth, videoHeight);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        touchCallback.onTouch();
        // Returning false leaves the touch unconsumed; touchCallback must be non-null here.
        return false;
    }

    public interface TouchEventCallback {
        void onTouch();
    }

    public interface DurationCallback {
        /*
            Playback position as a percentage of the duration.
         */
        void onProgress(int percent);
    }
}
