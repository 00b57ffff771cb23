/*
 * Provides the config OkHttpClient to Dagger. get reads a LoggingInterceptor from the stored
 * provider and passes it to NetworkModule's provideConfigOkHttpClient via the module's INSTANCE.
 * Unlike the main client factory, only the logging interceptor is passed in here.
 */
package flipboard.cn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import flipboard.cn.data.remote.interceptor.LoggingInterceptor;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideConfigOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<LoggingInterceptor> loggingInterceptorProvider;

  private NetworkModule_ProvideConfigOkHttpClientFactory(
      Provider<LoggingInterceptor> loggingInterceptorProvider) {
    this.loggingInterceptorProvider = loggingInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // The module method is called once per get, with the interceptor the provider currently
    // supplies.
    return provideConfigOkHttpClient(loggingInterceptorProvider.get());
  }

  public static NetworkModule_ProvideConfigOkHttpClientFactory create(
      Provider<LoggingInterceptor> loggingInterceptorProvider) {
    return new NetworkModule_ProvideConfigOkHttpClientFactory(loggingInterceptorProvider);
  }

  /**
   * Throws if the module yields null, so a null client never reaches Retrofit.
   */
  public static OkHttpClient provideConfigOkHttpClient(LoggingInterceptor loggingInterceptor) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideConfigOkHttpClient(loggingInterceptor));
  }
}
