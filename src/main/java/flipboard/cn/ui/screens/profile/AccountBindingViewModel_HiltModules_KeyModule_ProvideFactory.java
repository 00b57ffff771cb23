/*
 * Exposes AccountBindingViewModel's KeyModule entry as a stateless Dagger Factory of Boolean,
 * where get() and the static provide() both return KeyModule.provide(), which is true.
 */
package flipboard.cn.ui.screens.profile;

import dagger.internal.Factory;

public final class AccountBindingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AccountBindingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AccountBindingViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holds the one shared instance, which the JVM builds on first use.
   */
  private static final class InstanceHolder {
    static final AccountBindingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AccountBindingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
