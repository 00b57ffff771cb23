// Stand-in for DKPlayer (com.dueeeke, not on Maven Central): a part of a video controller's overlay,
// told about the player's and the controller's changes.
package com.dueeeke.videoplayer.controller;

import android.view.View;
import android.view.animation.Animation;

public interface IControlComponent {
    void attach(ControlWrapper controlWrapper);
    View getView();
    void onVisibilityChanged(boolean isVisible, Animation anim);
    void onPlayStateChanged(int playState);
    void onPlayerStateChanged(int playerState);
    void setProgress(int duration, int position);
    void onLockStateChanged(boolean isLocked);
}
