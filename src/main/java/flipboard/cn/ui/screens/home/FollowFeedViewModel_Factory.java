/*
 * Creates FollowFeedViewModel for Dagger from a user repository provider and a feed repository
 * provider. Both are stored at construction and read only when get() runs. Each get() takes one
 * value from each provider, user first and then feed, matching the ViewModel's constructor, and
 * hands them to newInstance.
 */
package flipboard.cn.ui.screens.home;

import dagger.internal.Factory;
import dagger.internal.Provider;

import flipboard.cn.data.repository.FeedRepository;
import flipboard.cn.data.repository.UserRepository;

public final class FollowFeedViewModel_Factory implements Factory<FollowFeedViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<FeedRepository> feedRepositoryProvider;

  private FollowFeedViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<FeedRepository> feedRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.feedRepositoryProvider = feedRepositoryProvider;
  }

  @Override
  public FollowFeedViewModel get() {
    return newInstance(userRepositoryProvider.get(), feedRepositoryProvider.get());
  }

  public static FollowFeedViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<FeedRepository> feedRepositoryProvider) {
    return new FollowFeedViewModel_Factory(userRepositoryProvider, feedRepositoryProvider);
  }

  /**
   * Static path for callers that already hold both repositories; it skips the providers entirely.
   */
  public static FollowFeedViewModel newInstance(UserRepository userRepository,
      FeedRepository feedRepository) {
    return new FollowFeedViewModel(userRepository, feedRepository);
  }
}
