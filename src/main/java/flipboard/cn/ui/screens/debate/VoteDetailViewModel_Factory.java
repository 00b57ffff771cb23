/*
 * Builds VoteDetailViewModel instances for Dagger from three providers: a debate repository, a
 * session manager and an analytics helper. create stores the providers in a factory. Each get call
 * asks every provider for a value in that order and passes the three values to newInstance, which
 * calls the constructor.
 */
package flipboard.cn.ui.screens.debate;

import dagger.internal.Factory;
import dagger.internal.Provider;

import flipboard.cn.data.local.SessionManager;
import flipboard.cn.data.repository.DebateRepository;
import flipboard.cn.ui.analytics.AnalyticsHelper;

public final class VoteDetailViewModel_Factory implements Factory<VoteDetailViewModel> {
  private final Provider<DebateRepository> debateRepositoryProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<AnalyticsHelper> analyticsProvider;

  private VoteDetailViewModel_Factory(Provider<DebateRepository> debateRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<AnalyticsHelper> analyticsProvider) {
    this.debateRepositoryProvider = debateRepositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public VoteDetailViewModel get() {
    // A new view model is made on each call, and each provider is queried again, so sharing of the
    // three dependencies follows their own binding scopes.
    return newInstance(debateRepositoryProvider.get(), sessionManagerProvider.get(), analyticsProvider.get());
  }

  public static VoteDetailViewModel_Factory create(
      Provider<DebateRepository> debateRepositoryProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<AnalyticsHelper> analyticsProvider) {
    return new VoteDetailViewModel_Factory(debateRepositoryProvider, sessionManagerProvider, analyticsProvider);
  }

  /**
   * newInstance is static and takes ready values, so it can build a view model without any
   * providers; its argument order matches the constructor's parameter order.
   */
  public static VoteDetailViewModel newInstance(DebateRepository debateRepository,
      SessionManager sessionManager, AnalyticsHelper analytics) {
    return new VoteDetailViewModel(debateRepository, sessionManager, analytics);
  }
}
