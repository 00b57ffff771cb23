/*
 * Hands the KeyModule boolean to Dagger through one shared factory instance; both get and the
 * static provide forward to KeyModule.provide.
 */
package flipboard.cn.ui.screens.debate;

import dagger.internal.Factory;

public final class VoteDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static VoteDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return VoteDetailViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class postpones creating the singleton until create is first called, and JVM class
   * initialization guarantees it is built once.
   */
  private static final class InstanceHolder {
    static final VoteDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VoteDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
