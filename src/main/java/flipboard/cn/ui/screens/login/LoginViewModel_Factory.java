/*
 * Supplies LoginViewModel objects to the dependency graph: create stores three providers, get
 * draws one value from each and passes them to newInstance, and newInstance calls the
 * LoginViewModel constructor. No instance is cached, so every get call builds a new view model.
 */
package flipboard.cn.ui.screens.login;

import dagger.internal.Factory;
import dagger.internal.Provider;

import flipboard.cn.data.local.SessionManager;
import flipboard.cn.data.repository.UserRepository;
import flipboard.cn.util.SocialAccountHelper;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<SocialAccountHelper> socialAccountHelperProvider;

  /**
   * Private, so create is the only way to obtain a factory; the providers are kept, not resolved,
   * until get runs.
   */
  private LoginViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<SocialAccountHelper> socialAccountHelperProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.socialAccountHelperProvider = socialAccountHelperProvider;
  }

  @Override
  public LoginViewModel get() {
    // Providers are queried in constructor order on every call; whether the same repository or
    // session manager comes back each time is up to the providers themselves.
    return newInstance(userRepositoryProvider.get(), sessionManagerProvider.get(), socialAccountHelperProvider.get());
  }

  public static LoginViewModel_Factory create(Provider<UserRepository> userRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<SocialAccountHelper> socialAccountHelperProvider) {
    return new LoginViewModel_Factory(userRepositoryProvider, sessionManagerProvider, socialAccountHelperProvider);
  }

  public static LoginViewModel newInstance(UserRepository userRepository,
      SessionManager sessionManager, SocialAccountHelper socialAccountHelper) {
    return new LoginViewModel(userRepository, sessionManager, socialAccountHelper);
  }
}
