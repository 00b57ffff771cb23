/*
 * Makes MyFollowViewModel for Dagger out of a user repository provider and a feed repository
 * provider, kept in final fields from create() onward. Every get() reads one value from each, user
 * before feed, and passes them to newInstance. newInstance calls the ViewModel constructor in that
 * same order.
 */
package flipboard.cn.ui.screens.home;

import dagger.internal.Factory;
import dagger.internal.Provider;

import flipboard.cn.data.repository.FeedRepository;
import flipboard.cn.data.repository.UserRepository;

public final class MyFollowViewModel_Factory implements Factory<MyFollowViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<FeedRepository> feedRepositoryProvider;

  private MyFollowViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<FeedRepository> feedRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.feedRepositoryProvider = feedRepositoryProvider;
  }

  @Override
  public MyFollowViewModel get() {
    // Nothing is cached here; any reuse of repositories comes from the providers.
    return newInstance(userRepositoryProvider.get(), feedRepositoryProvider.get());
  }

  public static MyFollowViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<FeedRepository> feedRepositoryProvider) {
    return new MyFollowViewModel_Factory(userRepositoryProvider, feedRepositoryProvider);
  }

  public static MyFollowViewModel newInstance(UserRepository userRepository,
      FeedRepository feedRepository) {
    return new MyFollowViewModel(userRepository, feedRepository);
  }
}
