/*
 * Builds PrivacyManagementViewModel objects for dependency injection: create wraps a
 * UserPreferences provider, and get resolves it on every call and passes the result to
 * newInstance, so each call yields a fresh view model.
 */
package flipboard.cn.ui.screens.privacy;

import dagger.internal.Factory;
import dagger.internal.Provider;

import flipboard.cn.data.local.UserPreferences;

public final class PrivacyManagementViewModel_Factory implements Factory<PrivacyManagementViewModel> {
  private final Provider<UserPreferences> userPreferencesProvider;

  private PrivacyManagementViewModel_Factory(
      Provider<UserPreferences> userPreferencesProvider) {
    this.userPreferencesProvider = userPreferencesProvider;
  }

  @Override
  public PrivacyManagementViewModel get() {
    return newInstance(userPreferencesProvider.get());
  }

  public static PrivacyManagementViewModel_Factory create(
      Provider<UserPreferences> userPreferencesProvider) {
    return new PrivacyManagementViewModel_Factory(userPreferencesProvider);
  }

  /**
   * Lets callers build the view model from an already resolved UserPreferences without a provider.
   */
  public static PrivacyManagementViewModel newInstance(UserPreferences userPreferences) {
    return new PrivacyManagementViewModel(userPreferences);
  }
}
