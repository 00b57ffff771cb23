/*
 * Supplies UsageProcessInformationViewModel objects: create stores a UserRepository provider, and
 * each get resolves it and forwards the repository to newInstance, which calls the constructor.
 * The factory holds no built instance, so repeated get calls give separate view models.
 */
package flipboard.cn.ui.screens.privacy;

import dagger.internal.Factory;
import dagger.internal.Provider;

import flipboard.cn.data.repository.UserRepository;

public final class UsageProcessInformationViewModel_Factory implements Factory<UsageProcessInformationViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  /**
   * Reached only through create, which keeps the provider unresolved until get.
   */
  private UsageProcessInformationViewModel_Factory(
      Provider<UserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public UsageProcessInformationViewModel get() {
    return newInstance(userRepositoryProvider.get());
  }

  public static UsageProcessInformationViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider) {
    return new UsageProcessInformationViewModel_Factory(userRepositoryProvider);
  }

  public static UsageProcessInformationViewModel newInstance(UserRepository userRepository) {
    return new UsageProcessInformationViewModel(userRepository);
  }
}
