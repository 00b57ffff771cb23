/*
 * Builds VideoFeedViewModel instances for Dagger from a feed repository provider and an analytics
 * provider. create() stores the two providers, and each get() resolves both and passes them to
 * newInstance(), which calls the constructor, so every get() returns a new view model.
 */
package flipboard.cn.ui.screens.video;

import dagger.internal.Factory;
import dagger.internal.Provider;

import flipboard.cn.data.repository.FeedRepository;
import flipboard.cn.ui.analytics.AnalyticsHelper;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class VideoFeedViewModel_Factory implements Factory<VideoFeedViewModel> {
  private final Provider<FeedRepository> feedRepositoryProvider;

  private final Provider<AnalyticsHelper> analyticsProvider;

  // Private, so callers must obtain a factory through create().
  private VideoFeedViewModel_Factory(Provider<FeedRepository> feedRepositoryProvider,
      Provider<AnalyticsHelper> analyticsProvider) {
    this.feedRepositoryProvider = feedRepositoryProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public VideoFeedViewModel get() {
    return newInstance(feedRepositoryProvider.get(), analyticsProvider.get());
  }

  public static VideoFeedViewModel_Factory create(Provider<FeedRepository> feedRepositoryProvider,
      Provider<AnalyticsHelper> analyticsProvider) {
    return new VideoFeedViewModel_Factory(feedRepositoryProvider, analyticsProvider);
  }

  // Builds the view model from dependencies that are already resolved, with the repository first
  // and analytics second.
  public static VideoFeedViewModel newInstance(FeedRepository feedRepository,
      AnalyticsHelper analytics) {
    return new VideoFeedViewModel(feedRepository, analytics);
  }
}
