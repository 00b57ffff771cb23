/*
 * Exposes NotificationSettingsViewModel's KeyModule entry as a Dagger Factory of Boolean. get()
 * and the static provide() both forward to KeyModule.provide(), and create() hands out one shared
 * instance.
 */
package flipboard.cn.ui.screens.profile;

import dagger.internal.Factory;

public final class NotificationSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static NotificationSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return NotificationSettingsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes INSTANCE once, on the first call to create().
   */
  private static final class InstanceHolder {
    static final NotificationSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NotificationSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
