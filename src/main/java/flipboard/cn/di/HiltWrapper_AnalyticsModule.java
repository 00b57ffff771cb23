/*
 * Dagger module that only includes AnalyticsModule, adding no bindings itself.
 */
package flipboard.cn.di;

@dagger.Module(
    includes = {
        AnalyticsModule.class
    }
)
public final class HiltWrapper_AnalyticsModule {
}
