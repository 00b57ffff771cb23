/*
 * Acts as a DisposableEffect's cleanup result. When the effect leaves composition, dispose
 * detaches the observer from the lifecycle it was added to.
 */
package flipboard.cn.ui.screens.article

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * DisposableEffectResult for lifecycle observer removal.
 */
internal class LifecycleObserverDisposer(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
