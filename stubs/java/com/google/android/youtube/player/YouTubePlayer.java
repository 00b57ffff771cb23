// Stand-in for the YouTube Android Player API (com.google.android.youtube.player, not on Maven
// Central): the player and its listeners.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    void addFullscreenControlFlag(int controlFlag);

    void loadVideo(String videoId);

    void release();

    void pause();

    boolean isPlaying();

    void setOnFullscreenListener(OnFullscreenListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);

    interface OnInitializedListener {
        void onInitializationFailure(YouTubeInitializationResult result);

        void onInitializationSuccess(YouTubePlayer player, boolean wasRestored);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }

    interface PlaybackEventListener {
        void onPlaying();
    }
}
