package flipboard.gui.toc;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

public class ExoPlayerSimpleEventListener implements Player.Listener {
    public final void a() {
    }

    public final void b() {
    }

    public void a(int playbackState) {
    }

    public void a(PlaybackException error) {
    }

    public final void c() {
    }
}
