/*
 * Exposes connectivity as a stream of online states for collectors to observe.
 */
package flipboard.cn.util

import kotlinx.coroutines.flow.Flow

/**
 * 网络监控接口
 */
interface NetworkMonitor {
    val isOnline: Flow<Boolean>
}
