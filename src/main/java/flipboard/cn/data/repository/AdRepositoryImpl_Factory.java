/*
 * Supplies AdRepositoryImpl objects to Dagger. The factory keeps one provider per constructor
 * argument. get resolves them in the order context, API service, ad request builder, user
 * preferences, then passes them to newInstance, which runs the constructor. The constructor is
 * private, so factories come only from create.
 */
package flipboard.cn.data.repository;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import flipboard.cn.data.local.UserPreferences;
import flipboard.cn.data.remote.ApiService;
import flipboard.cn.util.AdRequestBuilder;

public final class AdRepositoryImpl_Factory implements Factory<AdRepositoryImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<AdRequestBuilder> adRequestBuilderProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private AdRepositoryImpl_Factory(Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider, Provider<AdRequestBuilder> adRequestBuilderProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    this.contextProvider = contextProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.adRequestBuilderProvider = adRequestBuilderProvider;
    this.userPreferencesProvider = userPreferencesProvider;
  }

  @Override
  public AdRepositoryImpl get() {
    // Every call builds a fresh repository. Whether the four dependencies are shared between
    // repositories depends solely on the providers given to create.
    return newInstance(contextProvider.get(), apiServiceProvider.get(), adRequestBuilderProvider.get(), userPreferencesProvider.get());
  }

  public static AdRepositoryImpl_Factory create(Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider, Provider<AdRequestBuilder> adRequestBuilderProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    return new AdRepositoryImpl_Factory(contextProvider, apiServiceProvider, adRequestBuilderProvider, userPreferencesProvider);
  }

  /**
   * Static path that skips the providers, for callers that already hold all four dependencies. It
   * does no null checks and forwards whatever it receives to the constructor.
   */
  public static AdRepositoryImpl newInstance(Context context, ApiService apiService,
      AdRequestBuilder adRequestBuilder, UserPreferences userPreferences) {
    return new AdRepositoryImpl(context, apiService, adRequestBuilder, userPreferences);
  }
}
