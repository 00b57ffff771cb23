/*
 * Creates NotificationViewModel objects for dependency injection by storing an API service, user
 * repository and analytics helper provider, then resolving all three on each get and passing them
 * to newInstance. Because nothing is cached here, two get calls give two separate view models.
 */
package flipboard.cn.ui.screens.notifications;

import dagger.internal.Factory;
import dagger.internal.Provider;

import flipboard.cn.data.remote.ApiService;
import flipboard.cn.data.repository.UserRepository;
import flipboard.cn.ui.analytics.AnalyticsHelper;

public final class NotificationViewModel_Factory implements Factory<NotificationViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<AnalyticsHelper> analyticsProvider;

  private NotificationViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<AnalyticsHelper> analyticsProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public NotificationViewModel get() {
    // The three values are resolved in the order the constructor takes them; if a provider throws,
    // the exception propagates and no view model is built.
    return newInstance(apiServiceProvider.get(), userRepositoryProvider.get(), analyticsProvider.get());
  }

  public static NotificationViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<AnalyticsHelper> analyticsProvider) {
    return new NotificationViewModel_Factory(apiServiceProvider, userRepositoryProvider, analyticsProvider);
  }

  /**
   * Usable without providers, for example to build the view model directly from dependencies that
   * are already resolved.
   */
  public static NotificationViewModel newInstance(ApiService apiService,
      UserRepository userRepository, AnalyticsHelper analytics) {
    return new NotificationViewModel(apiService, userRepository, analytics);
  }
}
