/*
 * Wraps a callback as a FlowCollector, so each ShareResponse a flow emits goes straight to
 * onNavigateToShare.
 */
package flipboard.cn.ui.screens.comment

import flipboard.cn.data.remote.dto.ShareResponse
import kotlinx.coroutines.flow.FlowCollector

internal class ShareResponseCollector(
    private val onNavigateToShare: (ShareResponse) -> Unit
) : FlowCollector<ShareResponse> {
    override suspend fun emit(value: ShareResponse) {
        onNavigateToShare(value)
    }
}
