/*
 * Builds HomeViewModel for Dagger from five providers: the user, feed and config repositories, the
 * ad repository and the ad cache manager. create() wraps them in a factory without touching them.
 * Each get() calls every provider once, in that order, and passes the results straight to
 * newInstance. The same five-argument order runs through the fields, the constructor, create(),
 * get() and newInstance. Adding or reordering a dependency therefore means changing all five
 * places together with HomeViewModel's constructor.
 */
package flipboard.cn.ui.screens.home;

import dagger.internal.Factory;
import dagger.internal.Provider;

import flipboard.cn.data.repository.AdRepository;
import flipboard.cn.data.repository.ConfigRepository;
import flipboard.cn.data.repository.FeedRepository;
import flipboard.cn.data.repository.UserRepository;
import flipboard.cn.util.AdCacheManager;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<FeedRepository> feedRepositoryProvider;

  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<AdRepository> adRepositoryProvider;

  private final Provider<AdCacheManager> adCacheManagerProvider;

  private HomeViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<FeedRepository> feedRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<AdRepository> adRepositoryProvider,
      Provider<AdCacheManager> adCacheManagerProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.feedRepositoryProvider = feedRepositoryProvider;
    this.configRepositoryProvider = configRepositoryProvider;
    this.adRepositoryProvider = adRepositoryProvider;
    this.adCacheManagerProvider = adCacheManagerProvider;
  }

  @Override
  public HomeViewModel get() {
    // Arguments are evaluated left to right. A provider that throws stops get() before the later
    // providers run and before any ViewModel exists.
    return newInstance(userRepositoryProvider.get(), feedRepositoryProvider.get(), configRepositoryProvider.get(), adRepositoryProvider.get(), adCacheManagerProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<UserRepository> userRepositoryProvider,
      Provider<FeedRepository> feedRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<AdRepository> adRepositoryProvider,
      Provider<AdCacheManager> adCacheManagerProvider) {
    return new HomeViewModel_Factory(userRepositoryProvider, feedRepositoryProvider, configRepositoryProvider, adRepositoryProvider, adCacheManagerProvider);
  }

  /**
   * Usable directly when all five dependencies are already at hand, bypassing the providers.
   */
  public static HomeViewModel newInstance(UserRepository userRepository,
      FeedRepository feedRepository, ConfigRepository configRepository,
      AdRepository adRepository, AdCacheManager adCacheManager) {
    return new HomeViewModel(userRepository, feedRepository, configRepository, adRepository, adCacheManager);
  }
}
