/*
 * Exposes KeyModule's boolean entry as a Factory. create() returns one shared instance, and get()
 * forwards to provide(), which always returns true through KeyModule.
 */
package flipboard.cn.ui.screens.interaction;

import dagger.internal.Factory;

public final class InteractionCollectViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static InteractionCollectViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return InteractionCollectViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The holder class delays building the shared instance until create() first touches it,
     * relying on the JVM's lazy class initialization.
     */
    static final InteractionCollectViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new InteractionCollectViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
