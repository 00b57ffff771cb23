// Stand-in for DKPlayer's IjkPlayer (com.dueeeke, not on Maven Central). The real one decodes with
// the native ijkplayer library; this one plays through the platform's MediaPlayer.
package com.dueeeke.videoplayer.ijk;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;

import com.dueeeke.videoplayer.player.AbstractPlayer;

public class IjkPlayer extends AbstractPlayer {
    protected final Context mAppContext;
    protected MediaPlayer mMediaPlayer;
    private int mBufferedPercent;

    public IjkPlayer(Context context) {
        mAppContext = context.getApplicationContext();
    }

    @Override
    public void initPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            mPlayerEventListener.onError();
            return true;
        });
        mMediaPlayer.setOnCompletionListener(mp -> mPlayerEventListener.onCompletion());
        mMediaPlayer.setOnInfoListener((mp, what, extra) -> {
            mPlayerEventListener.onInfo(what, extra);
            return true;
        });
        mMediaPlayer.setOnBufferingUpdateListener((mp, percent) -> mBufferedPercent = percent);
        mMediaPlayer.setOnPreparedListener(mp -> mPlayerEventListener.onPrepared());
        mMediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> mPlayerEventListener.onVideoSizeChanged(width, height));
    }

    @Override
    public void setDataSource(String path) {
        try {
            mMediaPlayer.setDataSource(path);
        } catch (Exception e) {
            mPlayerEventListener.onError();
        }
    }

    @Override
    public void prepareAsync() {
        try {
            mMediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            mPlayerEventListener.onError();
        }
    }

    @Override public void start() { mMediaPlayer.start(); }
    @Override public void pause() { mMediaPlayer.pause(); }
    @Override public void stop() { mMediaPlayer.stop(); }
    @Override public void reset() { mMediaPlayer.reset(); }
    @Override public void release() { mMediaPlayer.release(); }
    @Override public boolean isPlaying() { return mMediaPlayer.isPlaying(); }
    @Override public void seekTo(long time) { mMediaPlayer.seekTo((int) time); }
    @Override public long getCurrentPosition() { return mMediaPlayer.getCurrentPosition(); }
    @Override public long getDuration() { return mMediaPlayer.getDuration(); }
    @Override public int getBufferedPercentage() { return mBufferedPercent; }
    @Override public void setSurface(Surface surface) { mMediaPlayer.setSurface(surface); }
    @Override public void setVolume(float left, float right) { mMediaPlayer.setVolume(left, right); }
    @Override public void setLooping(boolean looping) { mMediaPlayer.setLooping(looping); }
}
