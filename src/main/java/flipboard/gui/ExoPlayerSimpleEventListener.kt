package flipboard.gui

import com.google.android.exoplayer2.Player

/**
 * Base listener with an empty loading callback, so subclasses override only the events they need.
 */
open class ExoPlayerSimpleEventListener : Player.EventListener {
    override fun onLoadingChanged(isLoading: Boolean) {
    }

}
