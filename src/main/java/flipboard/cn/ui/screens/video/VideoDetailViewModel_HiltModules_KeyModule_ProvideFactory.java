/*
 * Wraps KeyModule.provide() as a Dagger Factory of Boolean, and create() always returns one shared
 * instance.
 */
package flipboard.cn.ui.screens.video;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class VideoDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // The primitive true from provide() is autoboxed to Boolean.
    return provide();
  }

  public static VideoDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return VideoDetailViewModel_HiltModules.KeyModule.provide();
  }

  // Holds INSTANCE so it is built the first time create() is called, once, through JVM class
  // initialization.
  private static final class InstanceHolder {
    static final VideoDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VideoDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
