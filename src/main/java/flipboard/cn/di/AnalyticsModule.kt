/*
 * Tells Hilt to hand out StubAnalyticsHelper wherever the app-wide component is asked for an
 * AnalyticsHelper.
 */
package flipboard.cn.di

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import flipboard.cn.ui.analytics.AnalyticsHelper
import flipboard.cn.ui.analytics.StubAnalyticsHelper

@Module
@InstallIn(SingletonComponent::class)
abstract class AnalyticsModule {

    /**
     * No scope is set here, so whether the helper is reused depends on StubAnalyticsHelper itself.
     */
    @Binds
    abstract fun bindsAnalyticsHelper(
        analyticsHelperImpl: StubAnalyticsHelper,
    ): AnalyticsHelper
}
