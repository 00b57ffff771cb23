/*
 * Builds VideoDetailViewModel instances for Dagger from four providers: the feed repository,
 * analytics, a SavedStateHandle and an ExoPlayer. create() stores the providers, and each get()
 * resolves all four and passes them to newInstance(), which calls the constructor. Every get()
 * returns a new view model, and whether the handle and player it receives are fresh or shared
 * depends on the providers passed to create().
 */
package flipboard.cn.ui.screens.video;

import androidx.lifecycle.SavedStateHandle;
import androidx.media3.exoplayer.ExoPlayer;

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
public final class VideoDetailViewModel_Factory implements Factory<VideoDetailViewModel> {
  private final Provider<FeedRepository> feedRepositoryProvider;

  private final Provider<AnalyticsHelper> analyticsProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ExoPlayer> exoPlayerProvider;

  // Private, so instances come only from create().
  private VideoDetailViewModel_Factory(Provider<FeedRepository> feedRepositoryProvider,
      Provider<AnalyticsHelper> analyticsProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ExoPlayer> exoPlayerProvider) {
    this.feedRepositoryProvider = feedRepositoryProvider;
    this.analyticsProvider = analyticsProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.exoPlayerProvider = exoPlayerProvider;
  }

  @Override
  public VideoDetailViewModel get() {
    // Resolves all four providers in constructor order on every call, so a failure in any one of
    // them makes get() fail.
    return newInstance(feedRepositoryProvider.get(), analyticsProvider.get(), savedStateHandleProvider.get(), exoPlayerProvider.get());
  }

  public static VideoDetailViewModel_Factory create(
      Provider<FeedRepository> feedRepositoryProvider,
      Provider<AnalyticsHelper> analyticsProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ExoPlayer> exoPlayerProvider) {
    return new VideoDetailViewModel_Factory(feedRepositoryProvider, analyticsProvider, savedStateHandleProvider, exoPlayerProvider);
  }

  // Builds the view model from dependencies that are already resolved, with the argument order
  // matching the view model constructor.
  public static VideoDetailViewModel newInstance(FeedRepository feedRepository,
      AnalyticsHelper analytics, SavedStateHandle savedStateHandle, ExoPlayer exoPlayer) {
    return new VideoDetailViewModel(feedRepository, analytics, savedStateHandle, exoPlayer);
  }
}
