/*
 * Provides the config Retrofit to Dagger. get takes an OkHttpClient from the stored provider and
 * passes it to NetworkModule's provideConfigRetrofit through the module's INSTANCE.
 */
package flipboard.cn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideConfigRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private NetworkModule_ProvideConfigRetrofitFactory(
      Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    // Reads the client provider and calls the module on every get, so any caching must come from
    // the provider.
    return provideConfigRetrofit(okHttpClientProvider.get());
  }

  public static NetworkModule_ProvideConfigRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_ProvideConfigRetrofitFactory(okHttpClientProvider);
  }

  public static Retrofit provideConfigRetrofit(OkHttpClient okHttpClient) {
    // Throws if the module returns null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideConfigRetrofit(okHttpClient));
  }
}
