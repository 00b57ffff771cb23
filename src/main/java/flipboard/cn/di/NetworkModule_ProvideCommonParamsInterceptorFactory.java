/*
 * Provides a CommonParamsInterceptor to Dagger by delegating to NetworkModule. get reads AppInfo
 * from the stored provider and passes it to provideCommonParamsInterceptor, which calls the
 * module's shared INSTANCE and rejects a null result.
 */
package flipboard.cn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import flipboard.cn.data.remote.interceptor.CommonParamsInterceptor;
import flipboard.cn.util.AppInfo;

public final class NetworkModule_ProvideCommonParamsInterceptorFactory implements Factory<CommonParamsInterceptor> {
  private final Provider<AppInfo> appInfoProvider;

  private NetworkModule_ProvideCommonParamsInterceptorFactory(Provider<AppInfo> appInfoProvider) {
    this.appInfoProvider = appInfoProvider;
  }

  @Override
  public CommonParamsInterceptor get() {
    // AppInfo is fetched fresh on each call, so the module method runs once per get.
    return provideCommonParamsInterceptor(appInfoProvider.get());
  }

  public static NetworkModule_ProvideCommonParamsInterceptorFactory create(
      Provider<AppInfo> appInfoProvider) {
    return new NetworkModule_ProvideCommonParamsInterceptorFactory(appInfoProvider);
  }

  public static CommonParamsInterceptor provideCommonParamsInterceptor(AppInfo appInfo) {
    // Throws if the module returns null instead of letting a null interceptor enter the graph.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideCommonParamsInterceptor(appInfo));
  }
}
