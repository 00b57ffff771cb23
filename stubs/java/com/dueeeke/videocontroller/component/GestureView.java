// Stand-in for DKPlayer's GestureView (com.dueeeke, not on Maven Central): the panel the real one
// shows while a swipe changes volume, brightness or position. No swipe gestures are read here, so
// it stays hidden.
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.controller.ControlWrapper;
import com.dueeeke.videoplayer.controller.IControlComponent;

public class GestureView extends FrameLayout implements IControlComponent {
    public GestureView(Context context) {
        this(context, null);
    }

    public GestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    @Override public void attach(ControlWrapper controlWrapper) { }
    @Override public View getView() { return this; }
    @Override public void onVisibilityChanged(boolean isVisible, Animation anim) { }
    @Override public void onPlayStateChanged(int playState) { }
    @Override public void onPlayerStateChanged(int playerState) { }
    @Override public void setProgress(int duration, int position) { }
    @Override public void onLockStateChanged(boolean isLocked) { }
}
