/*
 * Exposes the DeepLinkHandler from UtilsModule to Dagger through one shared, stateless factory
 * instance.
 */
package flipboard.cn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import flipboard.cn.util.DeepLinkHandler;

public final class UtilsModule_ProvideDeepLinkHandlerFactory implements Factory<DeepLinkHandler> {
  @Override
  public DeepLinkHandler get() {
    return provideDeepLinkHandler();
  }

  public static UtilsModule_ProvideDeepLinkHandlerFactory create() {
    // Returns the same instance every time. The JVM initializes it once, on first access to
    // InstanceHolder.
    return InstanceHolder.INSTANCE;
  }

  public static DeepLinkHandler provideDeepLinkHandler() {
    // Throws if the module returns null instead of a handler.
    return Preconditions.checkNotNullFromProvides(UtilsModule.INSTANCE.provideDeepLinkHandler());
  }

  private static final class InstanceHolder {
    static final UtilsModule_ProvideDeepLinkHandlerFactory INSTANCE = new UtilsModule_ProvideDeepLinkHandlerFactory();
  }
}
