/*
 * Creates PersonalInformationCollectionViewModel objects from a UserPreferences provider: create
 * keeps the provider, and get resolves it and hands the value to newInstance, which calls the
 * constructor. No view model is stored, so each get returns a new one.
 */
package flipboard.cn.ui.screens.privacy;

import dagger.internal.Factory;
import dagger.internal.Provider;

import flipboard.cn.data.local.UserPreferences;

public final class PersonalInformationCollectionViewModel_Factory implements Factory<PersonalInformationCollectionViewModel> {
  private final Provider<UserPreferences> userPreferencesProvider;

  private PersonalInformationCollectionViewModel_Factory(
      Provider<UserPreferences> userPreferencesProvider) {
    this.userPreferencesProvider = userPreferencesProvider;
  }

  @Override
  public PersonalInformationCollectionViewModel get() {
    // The provider is consulted on every call, so whatever it returns at that moment goes into the
    // view model being built.
    return newInstance(userPreferencesProvider.get());
  }

  public static PersonalInformationCollectionViewModel_Factory create(
      Provider<UserPreferences> userPreferencesProvider) {
    return new PersonalInformationCollectionViewModel_Factory(userPreferencesProvider);
  }

  public static PersonalInformationCollectionViewModel newInstance(
      UserPreferences userPreferences) {
    return new PersonalInformationCollectionViewModel(userPreferences);
  }
}
