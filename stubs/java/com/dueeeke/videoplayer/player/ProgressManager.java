// Stand-in for DKPlayer (com.dueeeke, not on Maven Central): where a VideoView keeps the position a
// url was left at, to start from it next time.
package com.dueeeke.videoplayer.player;

public abstract class ProgressManager {
    public abstract void saveProgress(String url, long progress);

    public abstract long getSavedProgress(String url);
}
