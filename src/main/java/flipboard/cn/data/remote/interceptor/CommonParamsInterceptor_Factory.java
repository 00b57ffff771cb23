/*
 * Supplies CommonParamsInterceptor objects to Dagger: create stores an AppInfo provider, and each
 * get call reads AppInfo from it and passes it to newInstance.
 */
package flipboard.cn.data.remote.interceptor;

import dagger.internal.Factory;
import dagger.internal.Provider;

import flipboard.cn.util.AppInfo;

public final class CommonParamsInterceptor_Factory implements Factory<CommonParamsInterceptor> {
  private final Provider<AppInfo> appInfoProvider;

  private CommonParamsInterceptor_Factory(Provider<AppInfo> appInfoProvider) {
    this.appInfoProvider = appInfoProvider;
  }

  @Override
  public CommonParamsInterceptor get() {
    // The provider is queried on every call and newInstance always uses new, so two get calls
    // never return the same interceptor.
    return newInstance(appInfoProvider.get());
  }

  public static CommonParamsInterceptor_Factory create(Provider<AppInfo> appInfoProvider) {
    return new CommonParamsInterceptor_Factory(appInfoProvider);
  }

  public static CommonParamsInterceptor newInstance(AppInfo appInfo) {
    return new CommonParamsInterceptor(appInfo);
  }
}
