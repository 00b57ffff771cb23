/*
 * Builds SocialAccountHelper objects for Dagger from two providers, a Context and a
 * DeepLinkHandler. create() stores both providers, and each get() reads one value from each
 * provider and passes them to the constructor. Because DeepLinkHandler's own factory creates a new
 * handler on every call, a helper built this way may get its own handler, depending on how the
 * provider is wired.
 */
package flipboard.cn.util;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SocialAccountHelper_Factory implements Factory<SocialAccountHelper> {
  private final Provider<Context> contextProvider;

  private final Provider<DeepLinkHandler> deepLinkHandlerProvider;

  private SocialAccountHelper_Factory(Provider<Context> contextProvider,
      Provider<DeepLinkHandler> deepLinkHandlerProvider) {
    this.contextProvider = contextProvider;
    this.deepLinkHandlerProvider = deepLinkHandlerProvider;
  }

  @Override
  public SocialAccountHelper get() {
    // Java evaluates the arguments left to right, so the Context provider is read before the
    // DeepLinkHandler provider on every call.
    return newInstance(contextProvider.get(), deepLinkHandlerProvider.get());
  }

  public static SocialAccountHelper_Factory create(Provider<Context> contextProvider,
      Provider<DeepLinkHandler> deepLinkHandlerProvider) {
    return new SocialAccountHelper_Factory(contextProvider, deepLinkHandlerProvider);
  }

  public static SocialAccountHelper newInstance(Context context,
      DeepLinkHandler deepLinkHandler) {
    return new SocialAccountHelper(context, deepLinkHandler);
  }
}
