/*
 * Player listener that, on any playback error, logs a warning and sets the shared Compose flag
 * requesting the fallback image.
 */
package flipboard.cn.ui.screens.home

import android.util.Log
import androidx.compose.runtime.MutableState

internal class FullPageAdPlayerListener(
    private val forceFallbackImage: MutableState<Boolean>
) : androidx.media3.common.Player.Listener {
    override fun onPlayerError(error: androidx.media3.common.PlaybackException) {
        Log.w("FullPageAd", "ExoPlayer error, fallback image", error)
        forceFallbackImage.value = true
    }
}
