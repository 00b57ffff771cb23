/*
 * Builds ProfileEditViewModel for Dagger from one UserRepository provider. create() stores the
 * provider in a new factory. Each get() resolves the provider and hands the repository to
 * newInstance(), which runs the constructor.
 */
package flipboard.cn.ui.screens.profile;

import dagger.internal.Factory;
import dagger.internal.Provider;

import flipboard.cn.data.repository.UserRepository;

public final class ProfileEditViewModel_Factory implements Factory<ProfileEditViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private ProfileEditViewModel_Factory(Provider<UserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public ProfileEditViewModel get() {
    // A fresh ProfileEditViewModel is built on every call. The repository's sharing follows the
    // provider's scope.
    return newInstance(userRepositoryProvider.get());
  }

  public static ProfileEditViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider) {
    return new ProfileEditViewModel_Factory(userRepositoryProvider);
  }

  public static ProfileEditViewModel newInstance(UserRepository userRepository) {
    return new ProfileEditViewModel(userRepository);
  }
}
