/*
 * Dagger module that only includes CoroutineScopesModule, adding no bindings itself.
 */
package flipboard.cn.di;

@dagger.Module(
    includes = {
        CoroutineScopesModule.class
    }
)
public final class HiltWrapper_CoroutineScopesModule {
}
