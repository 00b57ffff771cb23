/*
 * Supplies SearchRepositoryImpl objects to Dagger. The factory wraps one ApiService provider, and
 * each get call constructs a new repository from the service it yields.
 */
package flipboard.cn.data.repository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import flipboard.cn.data.remote.ApiService;

public final class SearchRepositoryImpl_Factory implements Factory<SearchRepositoryImpl> {
  private final Provider<ApiService> apiServiceProvider;

  private SearchRepositoryImpl_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public SearchRepositoryImpl get() {
    // Reads the provider on each call. Sharing of the ApiService therefore depends entirely on
    // that provider.
    return newInstance(apiServiceProvider.get());
  }

  public static SearchRepositoryImpl_Factory create(Provider<ApiService> apiServiceProvider) {
    return new SearchRepositoryImpl_Factory(apiServiceProvider);
  }

  public static SearchRepositoryImpl newInstance(ApiService apiService) {
    return new SearchRepositoryImpl(apiService);
  }
}
