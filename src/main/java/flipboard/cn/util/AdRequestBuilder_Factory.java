/*
 * Builds AdRequestBuilder objects for Dagger by reading a Context from the injected provider and
 * passing it to the constructor. No instance is cached, so each get() returns a new builder.
 */
package flipboard.cn.util;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AdRequestBuilder_Factory implements Factory<AdRequestBuilder> {
  private final Provider<Context> contextProvider;

  private AdRequestBuilder_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AdRequestBuilder get() {
    // Asks the provider for a Context each time, and the resulting instance is not reused.
    return newInstance(contextProvider.get());
  }

  public static AdRequestBuilder_Factory create(Provider<Context> contextProvider) {
    return new AdRequestBuilder_Factory(contextProvider);
  }

  public static AdRequestBuilder newInstance(Context context) {
    return new AdRequestBuilder(context);
  }
}
