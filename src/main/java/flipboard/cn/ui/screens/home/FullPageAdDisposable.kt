/*
 * Compose DisposableEffect cleanup that, on dispose, first detaches the given listener from the
 * ExoPlayer and then releases the player.
 */
package flipboard.cn.ui.screens.home

import android.util.Log
import androidx.compose.runtime.DisposableEffectResult

internal class FullPageAdDisposable(
    private val exoPlayer: androidx.media3.exoplayer.ExoPlayer,
    private val listener: FullPageAdPlayerListener
) : DisposableEffectResult {
    override fun dispose() {
        Log.d("FullPageAd", "ExoPlayer and VideoFrameCapture release")
        exoPlayer.removeListener(listener)
        exoPlayer.release()
    }
}
