/*
 * Dagger factory for LoggingInterceptor from NetworkModule.provideLoggingInterceptor. It takes no
 * inputs, so get() just delegates to the static method, which rejects a null result.
 */
package flipboard.cn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import flipboard.cn.data.remote.interceptor.LoggingInterceptor;

/**
 * The factory is stateless, so a single shared instance comes from the holder.
 */
public final class NetworkModule_ProvideLoggingInterceptorFactory implements Factory<LoggingInterceptor> {
  @Override
  public LoggingInterceptor get() {
    return provideLoggingInterceptor();
  }

  public static NetworkModule_ProvideLoggingInterceptorFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static LoggingInterceptor provideLoggingInterceptor() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideLoggingInterceptor());
  }

  /**
   * Lazily created on the first create() call; class initialization guards it across threads.
   */
  private static final class InstanceHolder {
    static final NetworkModule_ProvideLoggingInterceptorFactory INSTANCE = new NetworkModule_ProvideLoggingInterceptorFactory();
  }
}
