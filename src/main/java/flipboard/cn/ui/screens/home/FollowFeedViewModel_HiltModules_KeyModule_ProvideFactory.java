/*
 * Wraps the key module's constant true in a Factory<Boolean>. create() returns one shared
 * instance, and get() boxes provide() on each call.
 */
package flipboard.cn.ui.screens.home;

import dagger.internal.Factory;

public final class FollowFeedViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FollowFeedViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FollowFeedViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Loaded on first use, so class initialization builds INSTANCE once and lazily.
   */
  private static final class InstanceHolder {
    static final FollowFeedViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FollowFeedViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
