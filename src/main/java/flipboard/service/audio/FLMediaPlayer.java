/*
 * Each overridden MediaPlayer call runs the platform method first and records the new state
 * afterwards, so a call that throws leaves the recorded state as it was. The prepared, completion
 * and error callbacks, including listeners set later by callers, are wrapped so the state is set
 * before the caller's listener runs. Observers are told through an Observable.Proxy, and only when
 * the state actually changes.
 */
package flipboard.service.audio;

import android.media.MediaPlayer;

import java.io.IOException;

import flipboard.toolbox.Observable;
import flipboard.toolbox.Observer;

/**
 * A MediaPlayer that keeps track of its state (MediaPlayer itself cannot be asked in every state)
 * and tells its observers each time the state changes.
 */
public class FLMediaPlayer extends MediaPlayer {

    public enum PlayerState {
        IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, COMPLETED, ERROR, END
    }

    private final Observable.Proxy<FLMediaPlayer, PlayerState, Object> observers = new Observable.Proxy<>(this);
    /**
     * Both fields are volatile so a value written on the thread that drives the player or runs its
     * callbacks is seen by readers on other threads.
     */
    private volatile PlayerState state = PlayerState.IDLE;
    private volatile String dataSourceUrl;

    public FLMediaPlayer() {
        // These default listeners keep the state tracked when no caller listener is set. No error
        // listener is installed here, so ERROR is recorded only after setOnErrorListener has been
        // called.
        super.setOnPreparedListener(mp -> setState(PlayerState.PREPARED));
        super.setOnCompletionListener(mp -> setState(PlayerState.COMPLETED));
    }

    public PlayerState getState() {
        return state;
    }

    /** Records a new state and tells the observers when it changed. */
    public void setState(PlayerState newState) {
        // Setting the same state twice notifies no one; for example, start() while already STARTED
        // stays silent.
        if (state != newState) {
            state = newState;
            observers.notifyObservers(newState, null);
        }
    }

    /** Resets the player to idle; notify says whether observers hear of it. */
    public void resetState(boolean notify) {
        // dataSourceUrl is cleared together with the platform reset. With notify false the state
        // is written directly and observers are not told.
        super.reset();
        dataSourceUrl = null;
        if (notify) {
            setState(PlayerState.IDLE);
        } else {
            state = PlayerState.IDLE;
        }
    }

    public String getDataSourceUrl() {
        return dataSourceUrl;
    }

    public boolean isIdle() {
        // END and ERROR count as idle too, since the player then needs a reset or a new instance
        // before it can play.
        return state == PlayerState.IDLE || state == PlayerState.END || state == PlayerState.ERROR;
    }

    /** Prepared and not yet started (MediaPlayerService asks isPrepared() || isPaused(), isPrepared() || isPlaying()). */
    public boolean isPrepared() {
        return state == PlayerState.PREPARED;
    }

    public boolean isPaused() {
        return state == PlayerState.PAUSED;
    }

    public void addObserver(Observer<FLMediaPlayer, PlayerState, Object> observer) {
        observers.addObserver(observer);
    }

    public void removeObserver(Observer<FLMediaPlayer, PlayerState, Object> observer) {
        observers.removeObserver(observer);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        super.setDataSource(path);
        dataSourceUrl = path;
        setState(PlayerState.INITIALIZED);
    }

    @Override
    public void prepareAsync() {
        super.prepareAsync();
        setState(PlayerState.PREPARING);
    }

    @Override
    public void start() {
        super.start();
        setState(PlayerState.STARTED);
    }

    @Override
    public void pause() {
        super.pause();
        setState(PlayerState.PAUSED);
    }

    @Override
    public void stop() {
        super.stop();
        setState(PlayerState.STOPPED);
    }

    @Override
    public void reset() {
        // Reset goes through resetState(true), so the data source URL is cleared and observers
        // hear IDLE.
        resetState(true);
    }

    @Override
    public void release() {
        super.release();
        setState(PlayerState.END);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        super.setOnPreparedListener(mp -> {
            setState(PlayerState.PREPARED);
            if (listener != null) {
                listener.onPrepared(mp);
            }
        });
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        super.setOnCompletionListener(mp -> {
            setState(PlayerState.COMPLETED);
            if (listener != null) {
                listener.onCompletion(mp);
            }
        });
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        super.setOnErrorListener((mp, what, extra) -> {
            setState(PlayerState.ERROR);
            // With no listener, or one returning false, the platform then calls the completion
            // listener, so the state goes ERROR and then COMPLETED.
            return listener != null && listener.onError(mp, what, extra);
        });
    }
}
