/*
 * Adapts a plain callback into a FlowCollector, so collecting a flow of ShareResponse passes each
 * emitted value straight to the navigation callback.
 */
package flipboard.cn.ui.screens.debate

import flipboard.cn.data.remote.dto.ShareResponse

import kotlinx.coroutines.flow.FlowCollector

/**
 * 分享消费者
 *
 * 将收到的分享数据交给 [onNavigateToShare] 处理。
 */
private class ShareResponseCollector(private val onNavigateToShare: (shareData: ShareResponse) -> Unit) :
    FlowCollector<ShareResponse> {
    override suspend fun emit(value: ShareResponse) {
        onNavigateToShare(value)
    }
}
