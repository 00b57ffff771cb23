/*
 * Turns KeyModule's constant true into a Factory<Boolean>. get() boxes provide() on each call, and
 * create() returns the single instance.
 */
package flipboard.cn.ui.screens.home;

import dagger.internal.Factory;

public final class MyFollowViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MyFollowViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MyFollowViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * First access to this class builds INSTANCE exactly once, guarded by JVM class initialization.
   */
  private static final class InstanceHolder {
    static final MyFollowViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MyFollowViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
