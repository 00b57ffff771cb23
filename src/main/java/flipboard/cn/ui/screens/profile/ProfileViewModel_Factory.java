/*
 * Builds ProfileViewModel instances for Dagger from UserRepository, FeedRepository and
 * DeepLinkHandler providers. create() keeps the three providers in a new factory. Each get() asks
 * them for values in that order and passes the results to newInstance(), which calls the
 * constructor. newInstance() can also be called directly when the dependencies are already
 * resolved.
 */
package flipboard.cn.ui.screens.profile;

import dagger.internal.Factory;
import dagger.internal.Provider;

import flipboard.cn.data.repository.FeedRepository;
import flipboard.cn.data.repository.UserRepository;
import flipboard.cn.util.DeepLinkHandler;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<FeedRepository> feedRepositoryProvider;

  private final Provider<DeepLinkHandler> deepLinkHandlerProvider;

  private ProfileViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<FeedRepository> feedRepositoryProvider,
      Provider<DeepLinkHandler> deepLinkHandlerProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.feedRepositoryProvider = feedRepositoryProvider;
    this.deepLinkHandlerProvider = deepLinkHandlerProvider;
  }

  @Override
  public ProfileViewModel get() {
    // Looks up all three providers again on every call, so each get() returns a new
    // ProfileViewModel. Whether the repositories are shared across view models depends on the
    // providers' scopes.
    return newInstance(userRepositoryProvider.get(), feedRepositoryProvider.get(), deepLinkHandlerProvider.get());
  }

  public static ProfileViewModel_Factory create(Provider<UserRepository> userRepositoryProvider,
      Provider<FeedRepository> feedRepositoryProvider,
      Provider<DeepLinkHandler> deepLinkHandlerProvider) {
    return new ProfileViewModel_Factory(userRepositoryProvider, feedRepositoryProvider, deepLinkHandlerProvider);
  }

  /**
   * Static path that skips the providers and builds the view model from the given dependencies.
   */
  public static ProfileViewModel newInstance(UserRepository userRepository,
      FeedRepository feedRepository, DeepLinkHandler deepLinkHandler) {
    return new ProfileViewModel(userRepository, feedRepository, deepLinkHandler);
  }
}
