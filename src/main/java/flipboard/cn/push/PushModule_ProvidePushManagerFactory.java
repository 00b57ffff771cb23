/*
 * Supplies PushManager instances to the dependency graph. Each get() call pulls a fresh Context
 * from the held provider and passes it to the static providePushManager. That method calls the
 * PushModule singleton and throws if the module returns null.
 */
package flipboard.cn.push;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class PushModule_ProvidePushManagerFactory implements Factory<PushManager> {
  private final Provider<Context> contextProvider;

  private PushModule_ProvidePushManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PushManager get() {
    return providePushManager(contextProvider.get());
  }

  public static PushModule_ProvidePushManagerFactory create(Provider<Context> contextProvider) {
    return new PushModule_ProvidePushManagerFactory(contextProvider);
  }

  public static PushManager providePushManager(Context context) {
    return Preconditions.checkNotNullFromProvides(PushModule.INSTANCE.providePushManager(context));
  }
}
