/*
 * Dagger factory for the CoroutineDispatcher binding from DispatchersModule.providesIODispatcher.
 * It has no inputs, so get() and the static method both call the module and reject a null result.
 */
package flipboard.cn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * The factory is stateless, so create() always hands out the one shared holder instance.
 */
public final class DispatchersModule_ProvidesIODispatcherFactory implements Factory<CoroutineDispatcher> {
  @Override
  public CoroutineDispatcher get() {
    return providesIODispatcher();
  }

  public static DispatchersModule_ProvidesIODispatcherFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CoroutineDispatcher providesIODispatcher() {
    return Preconditions.checkNotNullFromProvides(DispatchersModule.INSTANCE.providesIODispatcher());
  }

  /**
   * The JVM builds INSTANCE only when create() first touches this holder, and class initialization
   * makes that thread-safe.
   */
  private static final class InstanceHolder {
    static final DispatchersModule_ProvidesIODispatcherFactory INSTANCE = new DispatchersModule_ProvidesIODispatcherFactory();
  }
}
