/*
 * Builds AdCacheManager objects for Dagger by reading a Context from the injected provider and
 * passing it to the constructor. No instance is cached, so each get() returns a new manager.
 */
package flipboard.cn.util;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AdCacheManager_Factory implements Factory<AdCacheManager> {
  private final Provider<Context> contextProvider;

  private AdCacheManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AdCacheManager get() {
    // The provider is queried on every call, so the Context passed in is whatever it yields at
    // that moment.
    return newInstance(contextProvider.get());
  }

  public static AdCacheManager_Factory create(Provider<Context> contextProvider) {
    return new AdCacheManager_Factory(contextProvider);
  }

  public static AdCacheManager newInstance(Context context) {
    return new AdCacheManager(context);
  }
}
