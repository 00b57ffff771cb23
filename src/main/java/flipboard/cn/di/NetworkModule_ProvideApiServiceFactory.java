/*
 * Dagger factory for ApiService. create() stores the Retrofit provider, and each get() resolves it
 * and passes the Retrofit to NetworkModule.provideApiService. The static method serves callers
 * that already hold a Retrofit.
 */
package flipboard.cn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import flipboard.cn.data.remote.ApiService;

import retrofit2.Retrofit;

/**
 * Each get() asks NetworkModule for the main ApiService built on the Retrofit that the provider
 * supplies.
 */
public final class NetworkModule_ProvideApiServiceFactory implements Factory<ApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ApiService get() {
    return provideApiService(retrofitProvider.get());
  }

  public static NetworkModule_ProvideApiServiceFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideApiServiceFactory(retrofitProvider);
  }

  public static ApiService provideApiService(Retrofit retrofit) {
    // Throws instead of returning when the module gives back null, so no null service is injected.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideApiService(retrofit));
  }
}
