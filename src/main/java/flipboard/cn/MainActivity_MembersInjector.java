/*
 * Fills eight fields of an already created MainActivity from eight Dagger providers. create() is
 * the only way to get an injector. injectMembers() pulls one value from each provider and hands it
 * to a matching static injectX() helper. Each helper writes the activity's field directly, so
 * those fields must be visible from this package and not final.
 */
package flipboard.cn;

import dagger.MembersInjector;
import dagger.internal.Provider;

import flipboard.cn.data.local.SessionManager;
import flipboard.cn.data.local.UserPreferences;
import flipboard.cn.data.repository.ConfigRepository;
import flipboard.cn.data.repository.UserRepository;
import flipboard.cn.ui.analytics.AnalyticsHelper;
import flipboard.cn.util.DeepLinkHandler;
import flipboard.cn.util.NetworkMonitor;
import flipboard.cn.util.SocialAccountHelper;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * Providers are held rather than their values, so no dependency is fetched until injectMembers()
   * runs.
   */
  private final Provider<NetworkMonitor> networkMonitorProvider;

  private final Provider<AnalyticsHelper> analyticsHelperProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<DeepLinkHandler> deepLinkHandlerProvider;

  private final Provider<SocialAccountHelper> socialAccountHelperProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  /**
   * Private, so the providers always arrive through create(), in the order networkMonitor,
   * analyticsHelper, userRepository, configRepository, sessionManager, deepLinkHandler,
   * socialAccountHelper, userPreferences.
   */
  private MainActivity_MembersInjector(Provider<NetworkMonitor> networkMonitorProvider,
      Provider<AnalyticsHelper> analyticsHelperProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<DeepLinkHandler> deepLinkHandlerProvider,
      Provider<SocialAccountHelper> socialAccountHelperProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    this.networkMonitorProvider = networkMonitorProvider;
    this.analyticsHelperProvider = analyticsHelperProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.configRepositoryProvider = configRepositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.deepLinkHandlerProvider = deepLinkHandlerProvider;
    this.socialAccountHelperProvider = socialAccountHelperProvider;
    this.userPreferencesProvider = userPreferencesProvider;
  }

  /**
   * Each call asks every provider again, so injecting the same activity twice replaces all eight
   * fields with whatever the providers return the second time.
   */
  @Override
  public void injectMembers(MainActivity instance) {
    // Fields are set one by one in this order. If a provider's get() throws, the fields before it
    // are already set and the rest keep their previous values.
    injectNetworkMonitor(instance, networkMonitorProvider.get());
    injectAnalyticsHelper(instance, analyticsHelperProvider.get());
    injectUserRepository(instance, userRepositoryProvider.get());
    injectConfigRepository(instance, configRepositoryProvider.get());
    injectSessionManager(instance, sessionManagerProvider.get());
    injectDeepLinkHandler(instance, deepLinkHandlerProvider.get());
    injectSocialAccountHelper(instance, socialAccountHelperProvider.get());
    injectUserPreferences(instance, userPreferencesProvider.get());
  }

  /**
   * Each argument has a distinct type, so a misordered call fails to compile rather than wiring
   * the wrong field.
   */
  public static MembersInjector<MainActivity> create(
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<AnalyticsHelper> analyticsHelperProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<DeepLinkHandler> deepLinkHandlerProvider,
      Provider<SocialAccountHelper> socialAccountHelperProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    return new MainActivity_MembersInjector(networkMonitorProvider, analyticsHelperProvider, userRepositoryProvider, configRepositoryProvider, sessionManagerProvider, deepLinkHandlerProvider, socialAccountHelperProvider, userPreferencesProvider);
  }

  /**
   * These static helpers set one field from a value the caller already has, without any provider.
   * They store the value as is, with no null check.
   */
  public static void injectNetworkMonitor(MainActivity instance, NetworkMonitor networkMonitor) {
    instance.networkMonitor = networkMonitor;
  }

  public static void injectAnalyticsHelper(MainActivity instance,
      AnalyticsHelper analyticsHelper) {
    instance.analyticsHelper = analyticsHelper;
  }

  public static void injectUserRepository(MainActivity instance, UserRepository userRepository) {
    instance.userRepository = userRepository;
  }

  public static void injectConfigRepository(MainActivity instance,
      ConfigRepository configRepository) {
    instance.configRepository = configRepository;
  }

  public static void injectSessionManager(MainActivity instance, SessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }

  public static void injectDeepLinkHandler(MainActivity instance,
      DeepLinkHandler deepLinkHandler) {
    instance.deepLinkHandler = deepLinkHandler;
  }

  public static void injectSocialAccountHelper(MainActivity instance,
      SocialAccountHelper socialAccountHelper) {
    instance.socialAccountHelper = socialAccountHelper;
  }

  public static void injectUserPreferences(MainActivity instance,
      UserPreferences userPreferences) {
    instance.userPreferences = userPreferences;
  }
}
