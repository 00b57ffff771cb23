/*
 * Builds AboutViewModel instances for Dagger from three providers. create() stores the
 * UserRepository, AnalyticsHelper and AppInfo providers in a new factory. Each get() pulls one
 * value from every provider, in that order, and passes them to newInstance(). newInstance() is the
 * plain constructor call, so it can be used without any provider.
 */
package flipboard.cn.ui.screens.profile;

import dagger.internal.Factory;
import dagger.internal.Provider;

import flipboard.cn.data.repository.UserRepository;
import flipboard.cn.ui.analytics.AnalyticsHelper;
import flipboard.cn.util.AppInfo;

public final class AboutViewModel_Factory implements Factory<AboutViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<AnalyticsHelper> analyticsHelperProvider;

  private final Provider<AppInfo> appInfoProvider;

  private AboutViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<AnalyticsHelper> analyticsHelperProvider, Provider<AppInfo> appInfoProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.analyticsHelperProvider = analyticsHelperProvider;
    this.appInfoProvider = appInfoProvider;
  }

  @Override
  public AboutViewModel get() {
    // Queries the providers on every call, so a new AboutViewModel is built each time. Whether its
    // dependencies are shared or new depends on how those providers are scoped.
    return newInstance(userRepositoryProvider.get(), analyticsHelperProvider.get(), appInfoProvider.get());
  }

  public static AboutViewModel_Factory create(Provider<UserRepository> userRepositoryProvider,
      Provider<AnalyticsHelper> analyticsHelperProvider, Provider<AppInfo> appInfoProvider) {
    return new AboutViewModel_Factory(userRepositoryProvider, analyticsHelperProvider, appInfoProvider);
  }

  public static AboutViewModel newInstance(UserRepository userRepository,
      AnalyticsHelper analyticsHelper, AppInfo appInfo) {
    return new AboutViewModel(userRepository, analyticsHelper, appInfo);
  }
}
