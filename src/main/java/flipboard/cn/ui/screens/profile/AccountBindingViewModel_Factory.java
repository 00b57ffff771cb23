/*
 * Builds AccountBindingViewModel instances for Dagger from five providers: UserRepository,
 * SessionManager, AnalyticsHelper, DeepLinkHandler and SocialAccountHelper. create() captures the
 * providers once in a new factory. Each get() asks every provider for a value and forwards them to
 * newInstance(), which calls the constructor directly. newInstance() also lets callers build the
 * view model from dependencies they already hold, with no providers involved.
 */
package flipboard.cn.ui.screens.profile;

import dagger.internal.Factory;
import dagger.internal.Provider;

import flipboard.cn.data.local.SessionManager;
import flipboard.cn.data.repository.UserRepository;
import flipboard.cn.ui.analytics.AnalyticsHelper;
import flipboard.cn.util.DeepLinkHandler;
import flipboard.cn.util.SocialAccountHelper;

public final class AccountBindingViewModel_Factory implements Factory<AccountBindingViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<AnalyticsHelper> analyticsHelperProvider;

  private final Provider<DeepLinkHandler> deepLinkHandlerProvider;

  private final Provider<SocialAccountHelper> socialAccountHelperProvider;

  /**
   * Private, so instances come only through create(). The five providers stay fixed for the
   * factory's lifetime.
   */
  private AccountBindingViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<AnalyticsHelper> analyticsHelperProvider,
      Provider<DeepLinkHandler> deepLinkHandlerProvider,
      Provider<SocialAccountHelper> socialAccountHelperProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.analyticsHelperProvider = analyticsHelperProvider;
    this.deepLinkHandlerProvider = deepLinkHandlerProvider;
    this.socialAccountHelperProvider = socialAccountHelperProvider;
  }

  @Override
  public AccountBindingViewModel get() {
    // Resolves the providers left to right on each call, so every get() yields a new view model.
    // Any provider work, such as building a dependency, happens in this order.
    return newInstance(userRepositoryProvider.get(), sessionManagerProvider.get(), analyticsHelperProvider.get(), deepLinkHandlerProvider.get(), socialAccountHelperProvider.get());
  }

  public static AccountBindingViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<AnalyticsHelper> analyticsHelperProvider,
      Provider<DeepLinkHandler> deepLinkHandlerProvider,
      Provider<SocialAccountHelper> socialAccountHelperProvider) {
    return new AccountBindingViewModel_Factory(userRepositoryProvider, sessionManagerProvider, analyticsHelperProvider, deepLinkHandlerProvider, socialAccountHelperProvider);
  }

  /**
   * Static entry point that skips the providers and the factory instance entirely, taking the five
   * dependencies already resolved.
   */
  public static AccountBindingViewModel newInstance(UserRepository userRepository,
      SessionManager sessionManager, AnalyticsHelper analyticsHelper,
      DeepLinkHandler deepLinkHandler, SocialAccountHelper socialAccountHelper) {
    return new AccountBindingViewModel(userRepository, sessionManager, analyticsHelper, deepLinkHandler, socialAccountHelper);
  }
}
