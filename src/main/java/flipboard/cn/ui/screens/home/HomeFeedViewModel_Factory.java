/*
 * Produces HomeFeedViewModel for Dagger from providers of the feed repository, the analytics
 * helper and a SavedStateHandle. The constructor only stores them. Each get() reads the three
 * providers once, in that order, and forwards the values to newInstance, whose parameter order
 * must match the ViewModel constructor. No state beyond the providers is kept between calls.
 */
package flipboard.cn.ui.screens.home;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import flipboard.cn.data.repository.FeedRepository;
import flipboard.cn.ui.analytics.AnalyticsHelper;

public final class HomeFeedViewModel_Factory implements Factory<HomeFeedViewModel> {
  private final Provider<FeedRepository> feedRepositoryProvider;

  private final Provider<AnalyticsHelper> analyticsProvider;

  /**
   * The handle is read at get() time, so each ViewModel built gets whatever handle the provider
   * returns at that moment.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private HomeFeedViewModel_Factory(Provider<FeedRepository> feedRepositoryProvider,
      Provider<AnalyticsHelper> analyticsProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.feedRepositoryProvider = feedRepositoryProvider;
    this.analyticsProvider = analyticsProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public HomeFeedViewModel get() {
    return newInstance(feedRepositoryProvider.get(), analyticsProvider.get(), savedStateHandleProvider.get());
  }

  public static HomeFeedViewModel_Factory create(Provider<FeedRepository> feedRepositoryProvider,
      Provider<AnalyticsHelper> analyticsProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new HomeFeedViewModel_Factory(feedRepositoryProvider, analyticsProvider, savedStateHandleProvider);
  }

  public static HomeFeedViewModel newInstance(FeedRepository feedRepository,
      AnalyticsHelper analytics, SavedStateHandle savedStateHandle) {
    return new HomeFeedViewModel(feedRepository, analytics, savedStateHandle);
  }
}
