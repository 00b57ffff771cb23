package flipboard.util;

import flipboard.toolbox.Observer;

/**
 * An observer of the audio player: it hears which item plays and how playback changes.
 */
public interface AudioObserver<T, M, D> extends Observer<T, M, D> {
}
