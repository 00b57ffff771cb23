package flipboard.cn.util

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * DeepLinkHandler 的 EntryPoint
 * 用于在非 Hilt 管理的环境中获取 DeepLinkHandler 实例
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface DeepLinkHandlerEntryPoint {
    fun getDeepLinkHandler(): DeepLinkHandler
}
