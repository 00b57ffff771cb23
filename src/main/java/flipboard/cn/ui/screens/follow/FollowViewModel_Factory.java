/*
 * Assembles a FollowViewModel for Dagger from three providers. The constructor only stores them.
 * Each get() asks every provider for one value and passes the three to newInstance in feed, user,
 * analytics order. Nothing else is kept, so one factory can serve any number of get() calls;
 * whether those calls share repository or analytics objects is up to the providers.
 */
package flipboard.cn.ui.screens.follow;

import dagger.internal.Factory;
import dagger.internal.Provider;

import flipboard.cn.data.repository.FeedRepository;
import flipboard.cn.data.repository.UserRepository;
import flipboard.cn.ui.analytics.AnalyticsHelper;

public final class FollowViewModel_Factory implements Factory<FollowViewModel> {
  private final Provider<FeedRepository> feedRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<AnalyticsHelper> analyticsProvider;

  /**
   * Private, so instances come only through create(). No provider is called yet, so building the
   * factory resolves nothing.
   */
  private FollowViewModel_Factory(Provider<FeedRepository> feedRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<AnalyticsHelper> analyticsProvider) {
    this.feedRepositoryProvider = feedRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public FollowViewModel get() {
    return newInstance(feedRepositoryProvider.get(), userRepositoryProvider.get(), analyticsProvider.get());
  }

  public static FollowViewModel_Factory create(Provider<FeedRepository> feedRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<AnalyticsHelper> analyticsProvider) {
    return new FollowViewModel_Factory(feedRepositoryProvider, userRepositoryProvider, analyticsProvider);
  }

  public static FollowViewModel newInstance(FeedRepository feedRepository,
      UserRepository userRepository, AnalyticsHelper analytics) {
    return new FollowViewModel(feedRepository, userRepository, analytics);
  }
}
