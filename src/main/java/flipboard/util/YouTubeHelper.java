package flipboard.util;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

/** Sets up the YouTube player: its log, and a player fragment that starts initializing at once. */
public class YouTubeHelper {
    public static final Log log = Log.getLog("youtube");

    /** A new player fragment; the listener hears when its player is ready or could not start. */
    public static YouTubePlayerSupportFragment createPlayerFragment(YouTubePlayer.OnInitializedListener listener) {
        YouTubePlayerSupportFragment fragment = YouTubePlayerSupportFragment.newInstance();
        fragment.initialize("YOUR_YOUTUBE_API_KEY", listener);
        return fragment;
    }
}
