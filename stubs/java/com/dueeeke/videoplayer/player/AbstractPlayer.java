// Stand-in for DKPlayer (com.dueeeke, not on Maven Central): the decoder a VideoView drives, and the
// events it reports back.
package com.dueeeke.videoplayer.player;

import android.view.Surface;

public abstract class AbstractPlayer {
    protected PlayerEventListener mPlayerEventListener;

    public abstract void initPlayer();
    public abstract void setDataSource(String path);
    public abstract void prepareAsync();
    public abstract void start();
    public abstract void pause();
    public abstract void stop();
    public abstract void reset();
    public abstract void release();
    public abstract boolean isPlaying();
    public abstract void seekTo(long time);
    public abstract long getCurrentPosition();
    public abstract long getDuration();
    public abstract int getBufferedPercentage();
    public abstract void setSurface(Surface surface);
    public abstract void setVolume(float left, float right);
    public abstract void setLooping(boolean looping);

    public void setPlayerEventListener(PlayerEventListener listener) {
        mPlayerEventListener = listener;
    }

    public interface PlayerEventListener {
        void onError();
        void onCompletion();
        void onInfo(int what, int extra);
        void onPrepared();
        void onVideoSizeChanged(int width, int height);
    }
}
