/*
 * Supplies UserRepositoryImpl objects to Dagger. The factory keeps four providers: context, API
 * service, user preferences and session manager. get reads them in that order and forwards the
 * results to newInstance, which calls the constructor. The constructor is private, so factories
 * come only from create.
 */
package flipboard.cn.data.repository;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import flipboard.cn.data.local.SessionManager;
import flipboard.cn.data.local.UserPreferences;
import flipboard.cn.data.remote.ApiService;

public final class UserRepositoryImpl_Factory implements Factory<UserRepositoryImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private UserRepositoryImpl_Factory(Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider, Provider<UserPreferences> userPreferencesProvider,
      Provider<SessionManager> sessionManagerProvider) {
    this.contextProvider = contextProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public UserRepositoryImpl get() {
    // Each call builds a new repository. Whether preferences and session state are shared across
    // repositories depends on the providers passed to create.
    return newInstance(contextProvider.get(), apiServiceProvider.get(), userPreferencesProvider.get(), sessionManagerProvider.get());
  }

  public static UserRepositoryImpl_Factory create(Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider, Provider<UserPreferences> userPreferencesProvider,
      Provider<SessionManager> sessionManagerProvider) {
    return new UserRepositoryImpl_Factory(contextProvider, apiServiceProvider, userPreferencesProvider, sessionManagerProvider);
  }

  /**
   * Direct construction path without providers, for callers already holding the four dependencies.
   * It passes them on unchanged and checks none for null.
   */
  public static UserRepositoryImpl newInstance(Context context, ApiService apiService,
      UserPreferences userPreferences, SessionManager sessionManager) {
    return new UserRepositoryImpl(context, apiService, userPreferences, sessionManager);
  }
}
