package flipboard.gui.toc;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;

public class ExoPlayerSimpleEventListener implements ExoPlayer.EventListener {
    @Override
    public final void a() {
    }

    @Override
    public final void b() {
    }

    @Override
    public void a(int playbackState) {
    }

    @Override
    public void a(ExoPlaybackException error) {
    }

    @Override
    public final void c() {
    }
}
