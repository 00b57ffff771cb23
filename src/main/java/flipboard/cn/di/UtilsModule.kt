/*
 * Supplies one app-wide DeepLinkHandler, created directly with its no-argument constructor rather
 * than through constructor injection.
 */
package flipboard.cn.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import flipboard.cn.util.DeepLinkHandler
import javax.inject.Singleton

/**
 * 工具类
 */
@Module
@InstallIn(SingletonComponent::class)
object UtilsModule {

    @Provides
    @Singleton
    fun provideDeepLinkHandler(): DeepLinkHandler {
        return DeepLinkHandler()
    }
}
