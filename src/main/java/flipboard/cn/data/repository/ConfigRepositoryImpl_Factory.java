/*
 * Supplies ConfigRepositoryImpl objects to Dagger. get pulls a Context and an ApiService from the
 * providers given to create and hands both to newInstance, which calls the constructor.
 */
package flipboard.cn.data.repository;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import flipboard.cn.data.remote.ApiService;

public final class ConfigRepositoryImpl_Factory implements Factory<ConfigRepositoryImpl> {
  private final Provider<Context> contextProvider;

  /**
   * Typed as a plain ApiService, so the instance it yields is whatever ApiService provider create
   * received. That could be the config-specific binding built by NetworkModule.
   */
  private final Provider<ApiService> configApiServiceProvider;

  private ConfigRepositoryImpl_Factory(Provider<Context> contextProvider,
      Provider<ApiService> configApiServiceProvider) {
    this.contextProvider = contextProvider;
    this.configApiServiceProvider = configApiServiceProvider;
  }

  @Override
  public ConfigRepositoryImpl get() {
    // Both providers are read on each call, and the Context is fetched first.
    return newInstance(contextProvider.get(), configApiServiceProvider.get());
  }

  public static ConfigRepositoryImpl_Factory create(Provider<Context> contextProvider,
      Provider<ApiService> configApiServiceProvider) {
    return new ConfigRepositoryImpl_Factory(contextProvider, configApiServiceProvider);
  }

  public static ConfigRepositoryImpl newInstance(Context context, ApiService configApiService) {
    return new ConfigRepositoryImpl(context, configApiService);
  }
}
