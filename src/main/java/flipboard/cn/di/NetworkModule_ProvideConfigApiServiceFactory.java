/*
 * Provides the config ApiService to Dagger. get takes a Retrofit from the stored provider and
 * passes it to NetworkModule's provideConfigApiService through the module's shared INSTANCE.
 */
package flipboard.cn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import flipboard.cn.data.remote.ApiService;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideConfigApiServiceFactory implements Factory<ApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideConfigApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ApiService get() {
    // Each call reads the Retrofit provider again and invokes the module method anew.
    return provideConfigApiService(retrofitProvider.get());
  }

  public static NetworkModule_ProvideConfigApiServiceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideConfigApiServiceFactory(retrofitProvider);
  }

  public static ApiService provideConfigApiService(Retrofit retrofit) {
    // Throws if the module returns null, so a missing service fails at injection time.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideConfigApiService(retrofit));
  }
}
