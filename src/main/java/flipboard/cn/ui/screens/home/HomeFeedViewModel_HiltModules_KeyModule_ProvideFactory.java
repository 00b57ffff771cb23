/*
 * Serves KeyModule's constant true through Factory<Boolean>. get() returns provide() boxed, and
 * create() gives back a single shared factory.
 */
package flipboard.cn.ui.screens.home;

import dagger.internal.Factory;

public final class HomeFeedViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static HomeFeedViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return HomeFeedViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Class initialization runs once, on first access, so INSTANCE needs no locking.
   */
  private static final class InstanceHolder {
    static final HomeFeedViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new HomeFeedViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
