/*
 * Builds FeedBaseViewModel instances for Dagger from providers of a feed repository, an analytics
 * helper and a SavedStateHandle. create keeps the three providers. Each get call resolves every
 * provider afresh and passes the values to newInstance, which calls the constructor.
 */
package flipboard.cn.ui.screens.feed;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import flipboard.cn.data.repository.FeedRepository;
import flipboard.cn.ui.analytics.AnalyticsHelper;

public final class FeedBaseViewModel_Factory implements Factory<FeedBaseViewModel> {
  private final Provider<FeedRepository> feedRepositoryProvider;

  private final Provider<AnalyticsHelper> analyticsProvider;

  /**
   * Hilt binds SavedStateHandle inside its view-model component, so this provider supplies the
   * handle that belongs to the view model being created.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private FeedBaseViewModel_Factory(Provider<FeedRepository> feedRepositoryProvider,
      Provider<AnalyticsHelper> analyticsProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.feedRepositoryProvider = feedRepositoryProvider;
    this.analyticsProvider = analyticsProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public FeedBaseViewModel get() {
    // Nothing is cached here, so each call yields a new view model with freshly resolved
    // dependencies.
    return newInstance(feedRepositoryProvider.get(), analyticsProvider.get(), savedStateHandleProvider.get());
  }

  public static FeedBaseViewModel_Factory create(
      Provider<FeedRepository> feedRepositoryProvider, Provider<AnalyticsHelper> analyticsProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new FeedBaseViewModel_Factory(feedRepositoryProvider, analyticsProvider, savedStateHandleProvider);
  }

  /**
   * newInstance is static and takes already resolved values, so a view model can be built directly
   * without providers.
   */
  public static FeedBaseViewModel newInstance(FeedRepository feedRepository,
      AnalyticsHelper analytics, SavedStateHandle savedStateHandle) {
    return new FeedBaseViewModel(feedRepository, analytics, savedStateHandle);
  }
}
