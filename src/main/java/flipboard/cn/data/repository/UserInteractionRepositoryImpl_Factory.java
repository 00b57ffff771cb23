/*
 * Supplies UserInteractionRepositoryImpl objects to Dagger. The factory stores one ApiService
 * provider, and each get passes the provided service to newInstance, which constructs a new
 * repository.
 */
package flipboard.cn.data.repository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import flipboard.cn.data.remote.ApiService;

public final class UserInteractionRepositoryImpl_Factory implements Factory<UserInteractionRepositoryImpl> {
  private final Provider<ApiService> apiServiceProvider;

  private UserInteractionRepositoryImpl_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public UserInteractionRepositoryImpl get() {
    // Because the provider is read per call, each repository receives whatever ApiService the
    // provider currently returns.
    return newInstance(apiServiceProvider.get());
  }

  public static UserInteractionRepositoryImpl_Factory create(
      Provider<ApiService> apiServiceProvider) {
    return new UserInteractionRepositoryImpl_Factory(apiServiceProvider);
  }

  public static UserInteractionRepositoryImpl newInstance(ApiService apiService) {
    return new UserInteractionRepositoryImpl(apiService);
  }
}
