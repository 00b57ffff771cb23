/*
 * Supplies the KeyModule boolean to Dagger through a single shared factory instance, whose get and
 * static provide both forward to KeyModule.provide.
 */
package flipboard.cn.ui.screens.feed;

import dagger.internal.Factory;

public final class FeedBaseViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FeedBaseViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FeedBaseViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder defers building the instance until create first runs, and the JVM's class
   * initialization makes sure it is created only once.
   */
  private static final class InstanceHolder {
    static final FeedBaseViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FeedBaseViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
