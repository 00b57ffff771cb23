/*
 * Builds SettingsViewModel for Dagger from four providers: UserRepository, SessionManager,
 * AnalyticsHelper and an Android Context. create() keeps the providers in a new factory. Each
 * get() asks them for values in that order and hands the values to newInstance(), which runs the
 * constructor. newInstance() can also be called directly with dependencies already in hand.
 */
package flipboard.cn.ui.screens.profile;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import flipboard.cn.data.local.SessionManager;
import flipboard.cn.data.repository.UserRepository;
import flipboard.cn.ui.analytics.AnalyticsHelper;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<AnalyticsHelper> analyticsHelperProvider;

  /**
   * Supplies the Android Context for the view model. Which Context it returns is decided by the
   * binding behind the provider, not here.
   */
  private final Provider<Context> contextProvider;

  /**
   * Private, so the only way to get a factory is create(). The four providers are stored
   * unchanged.
   */
  private SettingsViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<AnalyticsHelper> analyticsHelperProvider, Provider<Context> contextProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.analyticsHelperProvider = analyticsHelperProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Each call builds a new SettingsViewModel from fresh provider lookups. The argument order
    // must follow the constructor's parameter list.
    return newInstance(userRepositoryProvider.get(), sessionManagerProvider.get(), analyticsHelperProvider.get(), contextProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<UserRepository> userRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<AnalyticsHelper> analyticsHelperProvider, Provider<Context> contextProvider) {
    return new SettingsViewModel_Factory(userRepositoryProvider, sessionManagerProvider, analyticsHelperProvider, contextProvider);
  }

  public static SettingsViewModel newInstance(UserRepository userRepository,
      SessionManager sessionManager, AnalyticsHelper analyticsHelper, Context context) {
    return new SettingsViewModel(userRepository, sessionManager, analyticsHelper, context);
  }
}
