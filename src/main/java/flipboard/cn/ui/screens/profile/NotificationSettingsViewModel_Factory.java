/*
 * Builds NotificationSettingsViewModel for Dagger from a single UserPreferences provider. create()
 * wraps the provider in a new factory. Every get() reads the provider once and passes the value to
 * newInstance(), which calls the constructor.
 */
package flipboard.cn.ui.screens.profile;

import dagger.internal.Factory;
import dagger.internal.Provider;

import flipboard.cn.data.local.UserPreferences;

public final class NotificationSettingsViewModel_Factory implements Factory<NotificationSettingsViewModel> {
  private final Provider<UserPreferences> userPreferencesProvider;

  private NotificationSettingsViewModel_Factory(Provider<UserPreferences> userPreferencesProvider) {
    this.userPreferencesProvider = userPreferencesProvider;
  }

  @Override
  public NotificationSettingsViewModel get() {
    // Builds a new view model on each call. The UserPreferences it receives is whatever the
    // provider returns at that moment.
    return newInstance(userPreferencesProvider.get());
  }

  public static NotificationSettingsViewModel_Factory create(
      Provider<UserPreferences> userPreferencesProvider) {
    return new NotificationSettingsViewModel_Factory(userPreferencesProvider);
  }

  public static NotificationSettingsViewModel newInstance(UserPreferences userPreferences) {
    return new NotificationSettingsViewModel(userPreferences);
  }
}
