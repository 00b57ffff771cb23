/*
 * Builds ShareViewModel instances for Dagger from an ApiService provider and an AnalyticsHelper
 * provider. create() stores both providers, and each get() resolves them and passes the results to
 * newInstance(), which calls the constructor, so every get() returns a new view model.
 */
package flipboard.cn.ui.screens.share;

import dagger.internal.Factory;
import dagger.internal.Provider;

import flipboard.cn.data.remote.ApiService;
import flipboard.cn.ui.analytics.AnalyticsHelper;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ShareViewModel_Factory implements Factory<ShareViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<AnalyticsHelper> analyticsProvider;

  // Private, so callers must go through create().
  private ShareViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<AnalyticsHelper> analyticsProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public ShareViewModel get() {
    return newInstance(apiServiceProvider.get(), analyticsProvider.get());
  }

  public static ShareViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<AnalyticsHelper> analyticsProvider) {
    return new ShareViewModel_Factory(apiServiceProvider, analyticsProvider);
  }

  // Builds the view model from dependencies that are already resolved, with the API service first
  // and analytics second.
  public static ShareViewModel newInstance(ApiService apiService, AnalyticsHelper analytics) {
    return new ShareViewModel(apiService, analytics);
  }
}
