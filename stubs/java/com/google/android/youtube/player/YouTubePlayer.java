// Stand-in for the YouTube Android Player API (com.google.android.youtube.player, not on Maven
// Central): the player and its listeners, under the minified names the caller uses: a(int) =
// addFullscreenControlFlag, a(String) = loadVideo, a() = release, b() = pause, c() = isPlaying;
// OnInitializedListener.a(result) = onInitializationFailure, a(player, restored) =
// onInitializationSuccess; PlaybackEventListener.a() = onPlaying.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    void a(int controlFlag);

    void a(String videoId);

    void a();

    void b();

    boolean c();

    void setOnFullscreenListener(OnFullscreenListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);

    interface OnInitializedListener {
        void a(YouTubeInitializationResult result);

        void a(YouTubePlayer player, boolean wasRestored);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }

    interface PlaybackEventListener {
        void a();
    }
}
