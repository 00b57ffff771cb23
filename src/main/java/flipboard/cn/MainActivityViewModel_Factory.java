/*
 * Builds MainActivityViewModel for Dagger from four providers. create() stores them in a new
 * factory, and each get() draws one value from every provider in constructor order. It passes
 * those values to newInstance(), which calls the ViewModel constructor.
 */
package flipboard.cn;

import dagger.internal.Factory;
import dagger.internal.Provider;

import flipboard.cn.data.repository.AdRepository;
import flipboard.cn.data.repository.ConfigRepository;
import flipboard.cn.data.repository.UserRepository;
import flipboard.cn.util.AdCacheManager;

public final class MainActivityViewModel_Factory implements Factory<MainActivityViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<AdRepository> adRepositoryProvider;

  private final Provider<AdCacheManager> adCacheManagerProvider;

  /**
   * Private, so instances come only from create().
   */
  private MainActivityViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<AdRepository> adRepositoryProvider,
      Provider<AdCacheManager> adCacheManagerProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.configRepositoryProvider = configRepositoryProvider;
    this.adRepositoryProvider = adRepositoryProvider;
    this.adCacheManagerProvider = adCacheManagerProvider;
  }

  @Override
  public MainActivityViewModel get() {
    // Providers are queried on every call, so whether two ViewModels share a repository or cache
    // manager depends on how those providers are scoped, not on this factory.
    return newInstance(userRepositoryProvider.get(), configRepositoryProvider.get(), adRepositoryProvider.get(), adCacheManagerProvider.get());
  }

  public static MainActivityViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<AdRepository> adRepositoryProvider,
      Provider<AdCacheManager> adCacheManagerProvider) {
    return new MainActivityViewModel_Factory(userRepositoryProvider, configRepositoryProvider, adRepositoryProvider, adCacheManagerProvider);
  }

  /**
   * Lets callers build the ViewModel from values they already hold, without any providers;
   * argument order must match the constructor.
   */
  public static MainActivityViewModel newInstance(UserRepository userRepository,
      ConfigRepository configRepository, AdRepository adRepository,
      AdCacheManager adCacheManager) {
    return new MainActivityViewModel(userRepository, configRepository, adRepository, adCacheManager);
  }
}
