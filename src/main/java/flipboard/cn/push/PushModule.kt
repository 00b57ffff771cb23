/*
 * Hilt provider that delegates to PushManagerFactory with the application context. Injected users
 * and direct factory callers therefore share the same manager instance.
 */
package flipboard.cn.push

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton

/**
 * 推送模块 - Hilt 依赖注入配置
 */
@Module
object PushModule {

    /**
     * 提供推送管理器
     * 根据设备品牌自动创建对应的推送管理器实例
     */
    @Provides
    @Singleton
    fun providePushManager(
        @ApplicationContext context: Context
    ): PushManager {
        return PushManagerFactory.getInstance(context)
    }
}
