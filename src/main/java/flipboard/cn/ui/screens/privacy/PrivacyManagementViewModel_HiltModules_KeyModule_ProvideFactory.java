/*
 * Adapts PrivacyManagementViewModel_HiltModules.KeyModule.provide to the Factory interface; create
 * always returns the same instance and get boxes the returned true.
 */
package flipboard.cn.ui.screens.privacy;

import dagger.internal.Factory;

public final class PrivacyManagementViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PrivacyManagementViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PrivacyManagementViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder defers creating the instance to the first create call, with the JVM building
   * it once.
   */
  private static final class InstanceHolder {
    static final PrivacyManagementViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PrivacyManagementViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
