/*
 * Builds InteractionCollectViewModel objects for Dagger. create() stores two providers, one for
 * UserInteractionRepository and one for AnalyticsHelper. Each get() reads both providers and
 * passes the values through newInstance to the constructor, so every call returns a new view
 * model.
 */
package flipboard.cn.ui.screens.interaction;

import dagger.internal.Factory;
import dagger.internal.Provider;

import flipboard.cn.data.repository.UserInteractionRepository;
import flipboard.cn.ui.analytics.AnalyticsHelper;

public final class InteractionCollectViewModel_Factory implements Factory<InteractionCollectViewModel> {
  private final Provider<UserInteractionRepository> userInteractionRepositoryProvider;

  private final Provider<AnalyticsHelper> analyticsProvider;

  /**
   * Private, so the only way to obtain a factory is through create().
   */
  private InteractionCollectViewModel_Factory(
      Provider<UserInteractionRepository> userInteractionRepositoryProvider,
      Provider<AnalyticsHelper> analyticsProvider) {
    this.userInteractionRepositoryProvider = userInteractionRepositoryProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public InteractionCollectViewModel get() {
    // Reads the repository provider before the analytics provider, in the constructor's parameter
    // order.
    return newInstance(userInteractionRepositoryProvider.get(), analyticsProvider.get());
  }

  public static InteractionCollectViewModel_Factory create(
      Provider<UserInteractionRepository> userInteractionRepositoryProvider,
      Provider<AnalyticsHelper> analyticsProvider) {
    return new InteractionCollectViewModel_Factory(userInteractionRepositoryProvider, analyticsProvider);
  }

  /**
   * Static, so code that already holds both dependencies can build the view model without a
   * factory or providers.
   */
  public static InteractionCollectViewModel newInstance(
      UserInteractionRepository userInteractionRepository, AnalyticsHelper analytics) {
    return new InteractionCollectViewModel(userInteractionRepository, analytics);
  }
}
