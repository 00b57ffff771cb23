/*
 * Supplies DeepLinkHandler instances for Dagger with no dependencies, so a single lazily created
 * factory is shared while each get() builds a new handler.
 */
package flipboard.cn.util;

import dagger.internal.Factory;

public final class DeepLinkHandler_Factory implements Factory<DeepLinkHandler> {
  @Override
  public DeepLinkHandler get() {
    return newInstance();
  }

  public static DeepLinkHandler_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DeepLinkHandler newInstance() {
    return new DeepLinkHandler();
  }

  /**
   * The holder class is initialized on the first create() call, which creates the shared factory
   * at that point.
   */
  private static final class InstanceHolder {
    static final DeepLinkHandler_Factory INSTANCE = new DeepLinkHandler_Factory();
  }
}
