/*
 * Builds UserPreferences for Dagger from a Context provider and a coroutine scope provider. get()
 * draws one value from each on every call and passes them to newInstance(), which calls the
 * constructor.
 */
package flipboard.cn.data.local;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class UserPreferences_Factory implements Factory<UserPreferences> {
  private final Provider<Context> contextProvider;

  private final Provider<CoroutineScope> applicationScopeProvider;

  /**
   * Private, so instances come only from create().
   */
  private UserPreferences_Factory(Provider<Context> contextProvider,
      Provider<CoroutineScope> applicationScopeProvider) {
    this.contextProvider = contextProvider;
    this.applicationScopeProvider = applicationScopeProvider;
  }

  @Override
  public UserPreferences get() {
    return newInstance(contextProvider.get(), applicationScopeProvider.get());
  }

  public static UserPreferences_Factory create(Provider<Context> contextProvider,
      Provider<CoroutineScope> applicationScopeProvider) {
    return new UserPreferences_Factory(contextProvider, applicationScopeProvider);
  }

  /**
   * Builds UserPreferences directly from a Context and scope the caller already holds, passing
   * them to the constructor in that order with no providers involved.
   */
  public static UserPreferences newInstance(Context context, CoroutineScope applicationScope) {
    return new UserPreferences(context, applicationScope);
  }
}
