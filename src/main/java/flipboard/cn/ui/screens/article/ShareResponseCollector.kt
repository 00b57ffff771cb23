package flipboard.cn.ui.screens.article

import flipboard.cn.data.remote.dto.ShareResponse
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects share responses and navigates to the share screen.
 */
internal class ShareResponseCollector(
    private val onNavigateToShare: (ShareResponse) -> Unit
) : FlowCollector<ShareResponse> {
    /**
     * Each emitted response triggers one navigation, so a flow that emits twice opens the share
     * screen twice.
     */
    override suspend fun emit(shareResponse: ShareResponse) {
        onNavigateToShare(shareResponse)
    }
}
