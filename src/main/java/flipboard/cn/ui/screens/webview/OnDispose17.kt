/*
 * Dispose callback that unregisters the given observer from its owner's lifecycle, so it stops
 * receiving events once the effect leaves composition.
 */
package flipboard.cn.ui.screens.webview

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class OnDispose17(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
