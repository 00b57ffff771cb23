/*
 * Provides the main OkHttpClient to Dagger. The factory keeps providers for three interceptors.
 * get resolves them in the order common params, logging, auth, and passes them to NetworkModule's
 * provideOkHttpClient through the module's shared INSTANCE. The result is checked so a null client
 * is rejected. This factory passes all three interceptors, while the config client factory passes
 * only logging.
 */
package flipboard.cn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import flipboard.cn.data.remote.interceptor.AuthInterceptor;
import flipboard.cn.data.remote.interceptor.CommonParamsInterceptor;
import flipboard.cn.data.remote.interceptor.LoggingInterceptor;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  /**
   * Each provider here is read once per get, so the interceptors a client receives are whatever
   * these providers return at that moment.
   */
  private final Provider<CommonParamsInterceptor> commonParamsInterceptorProvider;

  private final Provider<LoggingInterceptor> loggingInterceptorProvider;

  private final Provider<AuthInterceptor> authInterceptorProvider;

  private NetworkModule_ProvideOkHttpClientFactory(
      Provider<CommonParamsInterceptor> commonParamsInterceptorProvider,
      Provider<LoggingInterceptor> loggingInterceptorProvider,
      Provider<AuthInterceptor> authInterceptorProvider) {
    this.commonParamsInterceptorProvider = commonParamsInterceptorProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.authInterceptorProvider = authInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // The provider read order is fixed as common params, logging, auth. It is independent of the
    // order in which the module may install them on the client.
    return provideOkHttpClient(commonParamsInterceptorProvider.get(), loggingInterceptorProvider.get(), authInterceptorProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(
      Provider<CommonParamsInterceptor> commonParamsInterceptorProvider,
      Provider<LoggingInterceptor> loggingInterceptorProvider,
      Provider<AuthInterceptor> authInterceptorProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(commonParamsInterceptorProvider, loggingInterceptorProvider, authInterceptorProvider);
  }

  /**
   * Static path for callers that already hold the three interceptors. It forwards them unchanged
   * and checks only the returned client for null.
   */
  public static OkHttpClient provideOkHttpClient(
      CommonParamsInterceptor commonParamsInterceptor, LoggingInterceptor loggingInterceptor,
      AuthInterceptor authInterceptor) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttpClient(commonParamsInterceptor, loggingInterceptor, authInterceptor));
  }
}
