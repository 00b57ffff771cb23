/*
 * Builds DebateFeedViewModel instances for Dagger. create wraps a repository provider and an
 * analytics provider in a factory, and each get call asks both providers for a value and passes
 * the pair to newInstance, which calls the constructor.
 */
package flipboard.cn.ui.screens.debate;

import dagger.internal.Factory;
import dagger.internal.Provider;

import flipboard.cn.data.repository.DebateRepository;
import flipboard.cn.ui.analytics.AnalyticsHelper;

public final class DebateFeedViewModel_Factory implements Factory<DebateFeedViewModel> {
  private final Provider<DebateRepository> debateRepositoryProvider;

  private final Provider<AnalyticsHelper> analyticsProvider;

  private DebateFeedViewModel_Factory(Provider<DebateRepository> debateRepositoryProvider,
      Provider<AnalyticsHelper> analyticsProvider) {
    this.debateRepositoryProvider = debateRepositoryProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public DebateFeedViewModel get() {
    // This factory caches nothing, so every call builds a new view model; whether the repository
    // and analytics helper are shared depends on how their own bindings are scoped.
    return newInstance(debateRepositoryProvider.get(), analyticsProvider.get());
  }

  public static DebateFeedViewModel_Factory create(
      Provider<DebateRepository> debateRepositoryProvider,
      Provider<AnalyticsHelper> analyticsProvider) {
    return new DebateFeedViewModel_Factory(debateRepositoryProvider, analyticsProvider);
  }

  public static DebateFeedViewModel newInstance(DebateRepository debateRepository,
      AnalyticsHelper analytics) {
    return new DebateFeedViewModel(debateRepository, analytics);
  }
}
