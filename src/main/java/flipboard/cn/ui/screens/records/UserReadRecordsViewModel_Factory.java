/*
 * Builds UserReadRecordsViewModel instances for Dagger from three providers. create() stores the
 * providers, and each get() resolves every provider and passes the results to newInstance(), which
 * calls the view model constructor. Because get() asks the providers again on each call, each call
 * yields a new view model, while whether its dependencies are shared depends on how those
 * providers are scoped.
 */
package flipboard.cn.ui.screens.records;

import dagger.internal.Factory;
import dagger.internal.Provider;

import flipboard.cn.data.local.UserPreferences;
import flipboard.cn.data.repository.FeedRepository;
import flipboard.cn.ui.analytics.AnalyticsHelper;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class UserReadRecordsViewModel_Factory implements Factory<UserReadRecordsViewModel> {
  private final Provider<FeedRepository> feedRepositoryProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<AnalyticsHelper> analyticsProvider;

  // Private, so instances come only from create().
  private UserReadRecordsViewModel_Factory(Provider<FeedRepository> feedRepositoryProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<AnalyticsHelper> analyticsProvider) {
    this.feedRepositoryProvider = feedRepositoryProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public UserReadRecordsViewModel get() {
    // Dependencies are resolved in constructor order: repository, preferences, then analytics.
    return newInstance(feedRepositoryProvider.get(), userPreferencesProvider.get(), analyticsProvider.get());
  }

  public static UserReadRecordsViewModel_Factory create(
      Provider<FeedRepository> feedRepositoryProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<AnalyticsHelper> analyticsProvider) {
    return new UserReadRecordsViewModel_Factory(feedRepositoryProvider, userPreferencesProvider, analyticsProvider);
  }

  // Takes dependencies that are already resolved, so it builds the view model without going
  // through the providers.
  public static UserReadRecordsViewModel newInstance(FeedRepository feedRepository,
      UserPreferences userPreferences, AnalyticsHelper analytics) {
    return new UserReadRecordsViewModel(feedRepository, userPreferences, analytics);
  }
}
