/*
 * Supplies DebateRepositoryImpl objects to Dagger. The factory wraps one ApiService provider, and
 * each get builds a new repository from the service it returns.
 */
package flipboard.cn.data.repository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import flipboard.cn.data.remote.ApiService;

public final class DebateRepositoryImpl_Factory implements Factory<DebateRepositoryImpl> {
  private final Provider<ApiService> apiServiceProvider;

  private DebateRepositoryImpl_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public DebateRepositoryImpl get() {
    // A fresh repository is created per call. Any reuse of the ApiService is controlled by the
    // provider, not by this class.
    return newInstance(apiServiceProvider.get());
  }

  public static DebateRepositoryImpl_Factory create(Provider<ApiService> apiServiceProvider) {
    return new DebateRepositoryImpl_Factory(apiServiceProvider);
  }

  public static DebateRepositoryImpl newInstance(ApiService apiService) {
    return new DebateRepositoryImpl(apiService);
  }
}
