/*
 * Builds DeviceInformationViewModel objects from a single UserPreferences provider: create wraps
 * the provider, and each get resolves it and passes the result to newInstance, producing a new
 * view model per call.
 */
package flipboard.cn.ui.screens.privacy;

import dagger.internal.Factory;
import dagger.internal.Provider;

import flipboard.cn.data.local.UserPreferences;

public final class DeviceInformationViewModel_Factory implements Factory<DeviceInformationViewModel> {
  private final Provider<UserPreferences> userPreferencesProvider;

  /**
   * Private constructor; callers go through create, and the provider is only read later when get
   * runs.
   */
  private DeviceInformationViewModel_Factory(Provider<UserPreferences> userPreferencesProvider) {
    this.userPreferencesProvider = userPreferencesProvider;
  }

  @Override
  public DeviceInformationViewModel get() {
    return newInstance(userPreferencesProvider.get());
  }

  public static DeviceInformationViewModel_Factory create(
      Provider<UserPreferences> userPreferencesProvider) {
    return new DeviceInformationViewModel_Factory(userPreferencesProvider);
  }

  public static DeviceInformationViewModel newInstance(UserPreferences userPreferences) {
    return new DeviceInformationViewModel(userPreferences);
  }
}
