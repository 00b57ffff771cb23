/*
 * Wraps KeyModule.provide() as a Dagger Factory of Boolean, and create() always hands back one
 * shared instance.
 */
package flipboard.cn.ui.screens.records;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class UserReadRecordsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // The primitive true from provide() is autoboxed to Boolean here.
    return provide();
  }

  public static UserReadRecordsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return UserReadRecordsViewModel_HiltModules.KeyModule.provide();
  }

  // INSTANCE is built the first time create() touches this holder, and JVM class initialization
  // runs that only once.
  private static final class InstanceHolder {
    static final UserReadRecordsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new UserReadRecordsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
