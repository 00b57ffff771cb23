package flipboard.cn.ui.screens.article

import androidx.compose.runtime.DisposableEffectResult

/**
 * DisposableEffectResult for no cleanup needed.
 */
internal class NoOpDisposer : DisposableEffectResult {
    /**
     * Used when the effect registered nothing that needs undoing.
     */
    override fun dispose() {}
}
