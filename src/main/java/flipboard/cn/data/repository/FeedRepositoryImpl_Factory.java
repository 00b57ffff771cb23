/*
 * Supplies FeedRepositoryImpl objects to Dagger. The factory holds providers for the API service,
 * the local AppDatabase and a ConfigRepository. get resolves them in that order and passes them to
 * newInstance, which runs the constructor, so each call yields a new repository.
 */
package flipboard.cn.data.repository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import flipboard.cn.data.local.AppDatabase;
import flipboard.cn.data.remote.ApiService;

public final class FeedRepositoryImpl_Factory implements Factory<FeedRepositoryImpl> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<AppDatabase> dbProvider;

  /**
   * Depends on the ConfigRepository interface rather than an implementation, so any bound
   * ConfigRepository is accepted here.
   */
  private final Provider<ConfigRepository> configRepositoryProvider;

  private FeedRepositoryImpl_Factory(Provider<ApiService> apiServiceProvider,
      Provider<AppDatabase> dbProvider, Provider<ConfigRepository> configRepositoryProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.dbProvider = dbProvider;
    this.configRepositoryProvider = configRepositoryProvider;
  }

  @Override
  public FeedRepositoryImpl get() {
    // All three providers are read on every call. If one of them throws, no repository is built.
    return newInstance(apiServiceProvider.get(), dbProvider.get(), configRepositoryProvider.get());
  }

  public static FeedRepositoryImpl_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<AppDatabase> dbProvider, Provider<ConfigRepository> configRepositoryProvider) {
    return new FeedRepositoryImpl_Factory(apiServiceProvider, dbProvider, configRepositoryProvider);
  }

  public static FeedRepositoryImpl newInstance(ApiService apiService, AppDatabase db,
      ConfigRepository configRepository) {
    return new FeedRepositoryImpl(apiService, db, configRepository);
  }
}
