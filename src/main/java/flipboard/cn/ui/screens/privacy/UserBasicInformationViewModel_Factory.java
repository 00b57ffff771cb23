/*
 * Creates UserBasicInformationViewModel objects from a UserRepository provider: create wraps the
 * provider, get resolves it on each call and passes it to newInstance, and newInstance calls the
 * constructor, so every get gives a new view model.
 */
package flipboard.cn.ui.screens.privacy;

import dagger.internal.Factory;
import dagger.internal.Provider;

import flipboard.cn.data.repository.UserRepository;

public final class UserBasicInformationViewModel_Factory implements Factory<UserBasicInformationViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private UserBasicInformationViewModel_Factory(Provider<UserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public UserBasicInformationViewModel get() {
    // A provider exception propagates from here and no view model is built.
    return newInstance(userRepositoryProvider.get());
  }

  public static UserBasicInformationViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider) {
    return new UserBasicInformationViewModel_Factory(userRepositoryProvider);
  }

  public static UserBasicInformationViewModel newInstance(UserRepository userRepository) {
    return new UserBasicInformationViewModel(userRepository);
  }
}
