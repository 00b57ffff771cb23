/*
 * Implements the media3 Player.Listener with empty callbacks that subclasses can override
 * selectively; the three final methods a, b and c do nothing.
 */
package flipboard.gui.toc;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

public class ExoPlayerSimpleEventListener implements Player.Listener {
    public final void a() {
    }

    public final void b() {
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
    }

    @Override
    public void onPlayerError(PlaybackException error) {
    }

    public final void c() {
    }
}
