/*
 * Open Player.Listener base whose onLoadingChanged override does nothing; subclasses override what
 * they need.
 */
package flipboard.gui

import androidx.media3.common.Player

open class ExoPlayerSimpleEventListener : Player.Listener {
    override fun onLoadingChanged(isLoading: Boolean) {
    }

}
