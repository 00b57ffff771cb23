// Stand-in for the YouTube Android Player API (com.google.android.youtube.player, not on Maven
// Central): the fragment that shows a YouTube player. The YouTube app's player service cannot be
// reached here, so initialize reports SERVICE_MISSING to its listener.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment {
    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationFailure(YouTubeInitializationResult.SERVICE_MISSING));
    }
}
