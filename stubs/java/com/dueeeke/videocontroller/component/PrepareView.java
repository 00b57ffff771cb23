// Stand-in for DKPlayer's PrepareView (com.dueeeke, not on Maven Central): the cover shown before
// the video plays (a thumbnail and a play button; a tap starts playback), gone once it plays.
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dueeeke.videoplayer.controller.ControlWrapper;
import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;

public class PrepareView extends FrameLayout implements IControlComponent {
    private ControlWrapper mControlWrapper;
    private final ImageView mThumb;

    public PrepareView(Context context) {
        this(context, null);
    }

    public PrepareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrepareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mThumb = new ImageView(context);
        mThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mThumb, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            if (mControlWrapper != null) mControlWrapper.start();
        });
    }

    public ImageView getThumb() {
        return mThumb;
    }

    @Override public void attach(ControlWrapper controlWrapper) { mControlWrapper = controlWrapper; }
    @Override public View getView() { return this; }
    @Override public void onVisibilityChanged(boolean isVisible, Animation anim) { }

    @Override
    public void onPlayStateChanged(int playState) {
        // This stub has no loading spinner or network warning. DKPlayer's PrepareView shows a
        // spinner while preparing and a mobile-data warning on an aborted start; here both just
        // bring the cover back.
        switch (playState) {
            case VideoView.STATE_IDLE:
            case VideoView.STATE_PREPARING:
            case VideoView.STATE_START_ABORT:
                setVisibility(VISIBLE);
                bringToFront();
                break;
            default:
                setVisibility(GONE);
        }
    }

    @Override public void onPlayerStateChanged(int playerState) { }
    @Override public void setProgress(int duration, int position) { }
    @Override public void onLockStateChanged(boolean isLocked) { }
}
