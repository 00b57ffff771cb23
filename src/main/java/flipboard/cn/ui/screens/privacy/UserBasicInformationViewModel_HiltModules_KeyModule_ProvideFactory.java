/*
 * Supplies the key-map entry for UserBasicInformationViewModel as a Dagger Factory of Boolean,
 * where get() boxes whatever the static provide() gets from KeyModule.provide().
 */
package flipboard.cn.ui.screens.privacy;

import dagger.internal.Factory;

public final class UserBasicInformationViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static UserBasicInformationViewModel_HiltModules_KeyModule_ProvideFactory create(
      ) {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return UserBasicInformationViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: the JVM builds INSTANCE once, on first access through create(), with no explicit
   * locking.
   */
  private static final class InstanceHolder {
    static final UserBasicInformationViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new UserBasicInformationViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
