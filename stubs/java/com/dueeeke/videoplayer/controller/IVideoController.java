// Stand-in for DKPlayer (com.dueeeke, not on Maven Central): what the overlay parts may ask of the
// controller.
package com.dueeeke.videoplayer.controller;

public interface IVideoController {
    void startFadeOut();
    void stopFadeOut();
    boolean isShowing();
    boolean isLocked();
    void startProgress();
    void stopProgress();
    void hide();
    void show();
}
