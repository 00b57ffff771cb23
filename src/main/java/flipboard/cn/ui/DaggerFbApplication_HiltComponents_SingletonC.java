/*
 * Wires the app's object graph for Hilt. A singleton component builds and caches the network
 * stack, storage, repositories and helpers, and child components for retained activity state,
 * activities, fragments, views, services and ViewModels form a tree below it. Each child keeps
 * references to its parents, so activity fields and ViewModels reach singletons through
 * singletonCImpl. Objects are made on demand by SwitchingProvider classes that pick a constructor
 * or module factory by integer id, and DoubleCheck wrappers make chosen bindings one shared
 * instance per component. Each builder must receive its required argument before build(), starting
 * with the application context module.
 */
package flipboard.cn.ui;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.media3.exoplayer.ExoPlayer;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.squareup.moshi.Moshi;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import flipboard.cn.MainActivity;
import flipboard.cn.MainActivityViewModel;
import flipboard.cn.MainActivityViewModel_HiltModules;
import flipboard.cn.MainActivityViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import flipboard.cn.MainActivityViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import flipboard.cn.MainActivity_MembersInjector;
import flipboard.cn.data.local.AppDatabase;
import flipboard.cn.data.local.SessionManager;
import flipboard.cn.data.local.UserPreferences;
import flipboard.cn.data.remote.ApiService;
import flipboard.cn.data.remote.interceptor.AuthInterceptor;
import flipboard.cn.data.remote.interceptor.CommonParamsInterceptor;
import flipboard.cn.data.remote.interceptor.LoggingInterceptor;
import flipboard.cn.data.repository.AdRepositoryImpl;
import flipboard.cn.data.repository.ConfigRepositoryImpl;
import flipboard.cn.data.repository.DebateRepository;
import flipboard.cn.data.repository.DebateRepositoryImpl;
import flipboard.cn.data.repository.FeedRepository;
import flipboard.cn.data.repository.FeedRepositoryImpl;
import flipboard.cn.data.repository.SearchRepository;
import flipboard.cn.data.repository.SearchRepositoryImpl;
import flipboard.cn.data.repository.UserInteractionRepository;
import flipboard.cn.data.repository.UserInteractionRepositoryImpl;
import flipboard.cn.data.repository.UserRepository;
import flipboard.cn.data.repository.UserRepositoryImpl;
import flipboard.cn.di.CoroutineScopesModule_ProvidesCoroutineScopeFactory;
import flipboard.cn.di.DatabaseModule_ProvideDatabaseFactory;
import flipboard.cn.di.DispatchersModule_ProvidesDefaultDispatcherFactory;
import flipboard.cn.di.DispatchersModule_ProvidesIODispatcherFactory;
import flipboard.cn.di.NetworkModule_ProvideApiServiceFactory;
import flipboard.cn.di.NetworkModule_ProvideCommonParamsInterceptorFactory;
import flipboard.cn.di.NetworkModule_ProvideConfigApiServiceFactory;
import flipboard.cn.di.NetworkModule_ProvideConfigOkHttpClientFactory;
import flipboard.cn.di.NetworkModule_ProvideConfigRetrofitFactory;
import flipboard.cn.di.NetworkModule_ProvideLoggingInterceptorFactory;
import flipboard.cn.di.NetworkModule_ProvideMoshiFactory;
import flipboard.cn.di.NetworkModule_ProvideOkHttpClientFactory;
import flipboard.cn.di.NetworkModule_ProvideRetrofitFactory;
import flipboard.cn.di.PlayerModule_ProvideExoPlayerFactory;
import flipboard.cn.di.UtilsModule_ProvideDeepLinkHandlerFactory;
import flipboard.cn.ui.analytics.StubAnalyticsHelper;
import flipboard.cn.ui.config.ConfigViewModel;
import flipboard.cn.ui.config.ConfigViewModel_HiltModules;
import flipboard.cn.ui.config.ConfigViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import flipboard.cn.ui.config.ConfigViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import flipboard.cn.ui.screens.article.ArticleDetailViewModel;
import flipboard.cn.ui.screens.article.ArticleDetailViewModel_HiltModules;
import flipboard.cn.ui.screens.article.ArticleDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import flipboard.cn.ui.screens.article.ArticleDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import flipboard.cn.ui.screens.comment.InteractionCommentViewModel;
import flipboard.cn.ui.screens.comment.InteractionCommentViewModel_HiltModules;
import flipboard.cn.ui.screens.comment.InteractionCommentViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import flipboard.cn.ui.screens.comment.InteractionCommentViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import flipboard.cn.ui.screens.community.CommunityViewModel;
import flipboard.cn.ui.screens.community.CommunityViewModel_HiltModules;
import flipboard.cn.ui.screens.community.CommunityViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import flipboard.cn.ui.screens.community.CommunityViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import flipboard.cn.ui.screens.debate.DebateFeedViewModel;
import flipboard.cn.ui.screens.debate.DebateFeedViewModel_HiltModules;
import flipboard.cn.ui.screens.debate.DebateFeedViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import flipboard.cn.ui.screens.debate.DebateFeedViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import flipboard.cn.ui.screens.debate.VoteDetailViewModel;
import flipboard.cn.ui.screens.debate.VoteDetailViewModel_HiltModules;
import flipboard.cn.ui.screens.debate.VoteDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import flipboard.cn.ui.screens.debate.VoteDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import flipboard.cn.ui.screens.feed.FeedBaseViewModel;
import flipboard.cn.ui.screens.feed.FeedBaseViewModel_HiltModules;
import flipboard.cn.ui.screens.feed.FeedBaseViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import flipboard.cn.ui.screens.feed.FeedBaseViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import flipboard.cn.ui.screens.follow.FollowViewModel;
import flipboard.cn.ui.screens.follow.FollowViewModel_HiltModules;
import flipboard.cn.ui.screens.follow.FollowViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import flipboard.cn.ui.screens.follow.FollowViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import flipboard.cn.ui.screens.home.FollowFeedViewModel;
import flipboard.cn.ui.screens.home.FollowFeedViewModel_HiltModules;
import flipboard.cn.ui.screens.home.FollowFeedViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import flipboard.cn.ui.screens.home.FollowFeedViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import flipboard.cn.ui.screens.home.HomeFeedViewModel;
import flipboard.cn.ui.screens.home.HomeFeedViewModel_HiltModules;
import flipboard.cn.ui.screens.home.HomeFeedViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import flipboard.cn.ui.screens.home.HomeFeedViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import flipboard.cn.ui.screens.home.HomeViewModel;
import flipboard.cn.ui.screens.home.HomeViewModel_HiltModules;
import flipboard.cn.ui.screens.home.HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import flipboard.cn.ui.screens.home.HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import flipboard.cn.ui.screens.home.MyFollowViewModel;
import flipboard.cn.ui.screens.home.MyFollowViewModel_HiltModules;
import flipboard.cn.ui.screens.home.MyFollowViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import flipboard.cn.ui.screens.home.MyFollowViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import flipboard.cn.ui.screens.interaction.InteractionCollectViewModel;
import flipboard.cn.ui.screens.interaction.InteractionCollectViewModel_HiltModules;
import flipboard.cn.ui.screens.interaction.InteractionCollectViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import flipboard.cn.ui.screens.interaction.InteractionCollectViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import flipboard.cn.ui.screens.interaction.InteractionLikeViewModel;
import flipboard.cn.ui.screens.interaction.InteractionLikeViewModel_HiltModules;
import flipboard.cn.ui.screens.interaction.InteractionLikeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import flipboard.cn.ui.screens.interaction.InteractionLikeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import flipboard.cn.ui.screens.interaction.InteractionReportViewModel;
import flipboard.cn.ui.screens.interaction.InteractionReportViewModel_HiltModules;
import flipboard.cn.ui.screens.interaction.InteractionReportViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import flipboard.cn.ui.screens.interaction.InteractionReportViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import flipboard.cn.ui.screens.login.LoginViewModel;
import flipboard.cn.ui.screens.login.LoginViewModel_HiltModules;
import flipboard.cn.ui.screens.login.LoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import flipboard.cn.ui.screens.login.LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import flipboard.cn.ui.screens.notifications.NotificationViewModel;
import flipboard.cn.ui.screens.notifications.NotificationViewModel_HiltModules;
import flipboard.cn.ui.screens.notifications.NotificationViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import flipboard.cn.ui.screens.notifications.NotificationViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import flipboard.cn.ui.screens.privacy.DeviceInformationViewModel;
import flipboard.cn.ui.screens.privacy.DeviceInformationViewModel_HiltModules;
import flipboard.cn.ui.screens.privacy.DeviceInformationViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import flipboard.cn.ui.screens.privacy.DeviceInformationViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import flipboard.cn.ui.screens.privacy.PersonalInformationCollectionViewModel;
import flipboard.cn.ui.screens.privacy.PersonalInformationCollectionViewModel_HiltModules;
import flipboard.cn.ui.screens.privacy.PersonalInformationCollectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import flipboard.cn.ui.screens.privacy.PersonalInformationCollectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import flipboard.cn.ui.screens.privacy.PrivacyManagementViewModel;
import flipboard.cn.ui.screens.privacy.PrivacyManagementViewModel_HiltModules;
import flipboard.cn.ui.screens.privacy.PrivacyManagementViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import flipboard.cn.ui.screens.privacy.PrivacyManagementViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import flipboard.cn.ui.screens.privacy.UsageProcessInformationViewModel;
import flipboard.cn.ui.screens.privacy.UsageProcessInformationViewModel_HiltModules;
import flipboard.cn.ui.screens.privacy.UsageProcessInformationViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import flipboard.cn.ui.screens.privacy.UsageProcessInformationViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import flipboard.cn.ui.screens.privacy.UserBasicInformationViewModel;
import flipboard.cn.ui.screens.privacy.UserBasicInformationViewModel_HiltModules;
import flipboard.cn.ui.screens.privacy.UserBasicInformationViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import flipboard.cn.ui.screens.privacy.UserBasicInformationViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import flipboard.cn.ui.screens.profile.AboutViewModel;
import flipboard.cn.ui.screens.profile.AboutViewModel_HiltModules;
import flipboard.cn.ui.screens.profile.AboutViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import flipboard.cn.ui.screens.profile.AboutViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import flipboard.cn.ui.screens.profile.AccountBindingViewModel;
import flipboard.cn.ui.screens.profile.AccountBindingViewModel_HiltModules;
import flipboard.cn.ui.screens.profile.AccountBindingViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import flipboard.cn.ui.screens.profile.AccountBindingViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import flipboard.cn.ui.screens.profile.NotificationSettingsViewModel;
import flipboard.cn.ui.screens.profile.NotificationSettingsViewModel_HiltModules;
import flipboard.cn.ui.screens.profile.NotificationSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import flipboard.cn.ui.screens.profile.NotificationSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import flipboard.cn.ui.screens.profile.ProfileEditViewModel;
import flipboard.cn.ui.screens.profile.ProfileEditViewModel_HiltModules;
import flipboard.cn.ui.screens.profile.ProfileEditViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import flipboard.cn.ui.screens.profile.ProfileEditViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import flipboard.cn.ui.screens.profile.ProfileViewModel;
import flipboard.cn.ui.screens.profile.ProfileViewModel_HiltModules;
import flipboard.cn.ui.screens.profile.ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import flipboard.cn.ui.screens.profile.ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import flipboard.cn.ui.screens.profile.SettingsViewModel;
import flipboard.cn.ui.screens.profile.SettingsViewModel_HiltModules;
import flipboard.cn.ui.screens.profile.SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import flipboard.cn.ui.screens.profile.SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import flipboard.cn.ui.screens.records.UserReadRecordsViewModel;
import flipboard.cn.ui.screens.records.UserReadRecordsViewModel_HiltModules;
import flipboard.cn.ui.screens.records.UserReadRecordsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import flipboard.cn.ui.screens.records.UserReadRecordsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import flipboard.cn.ui.screens.search.SearchViewModel;
import flipboard.cn.ui.screens.search.SearchViewModel_HiltModules;
import flipboard.cn.ui.screens.search.SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import flipboard.cn.ui.screens.search.SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import flipboard.cn.ui.screens.share.ShareViewModel;
import flipboard.cn.ui.screens.share.ShareViewModel_HiltModules;
import flipboard.cn.ui.screens.share.ShareViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import flipboard.cn.ui.screens.share.ShareViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import flipboard.cn.ui.screens.video.VideoDetailViewModel;
import flipboard.cn.ui.screens.video.VideoDetailViewModel_HiltModules;
import flipboard.cn.ui.screens.video.VideoDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import flipboard.cn.ui.screens.video.VideoDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import flipboard.cn.ui.screens.video.VideoFeedViewModel;
import flipboard.cn.ui.screens.video.VideoFeedViewModel_HiltModules;
import flipboard.cn.ui.screens.video.VideoFeedViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import flipboard.cn.ui.screens.video.VideoFeedViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import flipboard.cn.ui.screens.webview.WebViewViewModel;
import flipboard.cn.ui.screens.webview.WebViewViewModel_HiltModules;
import flipboard.cn.ui.screens.webview.WebViewViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import flipboard.cn.ui.screens.webview.WebViewViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import flipboard.cn.util.AdCacheManager;
import flipboard.cn.util.AdRequestBuilder;
import flipboard.cn.util.AppInfo;
import flipboard.cn.util.ConnectivityManagerNetworkMonitor;
import flipboard.cn.util.DeepLinkHandler;
import flipboard.cn.util.NetworkMonitor;
import flipboard.cn.util.SocialAccountHelper;

import java.util.Map;
import java.util.Set;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Entry point for the whole dependency graph. The private constructor means callers only reach it
 * through builder(), and every component type in the tree is a private nested class here, so
 * outside code sees only the component interfaces.
 */
public final class DaggerFbApplication_HiltComponents_SingletonC {
  private DaggerFbApplication_HiltComponents_SingletonC() {
  }

  /**
   * Returns a fresh Builder on each call. Nothing is shared between builders, so two builds
   * produce two independent singleton graphs, each with its own caches, database handle and HTTP
   * clients.
   */
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * Stays null until applicationContextModule(...) is called. build() refuses to proceed while
     * it is null, because every binding that needs a Context reads it later through
     * ApplicationContextModule_ProvideContextFactory.
     */
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      // checkNotNull throws a NullPointerException at once on null, so a bad argument fails at
      // this call site rather than later inside build() or deep inside a provider.
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      // Returning this allows chained calls in the form
      // builder().applicationContextModule(m).build(); calling the setter twice keeps the last
      // module.
      return this;
    }

    public FbApplication_HiltComponents.SingletonC build() {
      // Throws IllegalStateException if the module was never set, so the singleton component can
      // never exist without a context source.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      // Construction only runs the two initialize steps, which create provider objects and
      // wrappers; no binding is built yet, so build() itself opens no database, creates no HTTP
      // client and reads no context.
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Root component that owns the application-wide providers. Bindings wrapped in DoubleCheck are
   * built on first use and then reused for the life of this object; bindings left as a bare
   * SwitchingProvider build a new object on every get(). Child builders receive this instance so
   * they can read these provider fields directly instead of going through interface methods.
   */
  private static final class SingletonCImpl extends FbApplication_HiltComponents.SingletonC {
    /**
     * Source of the application Context; every case that calls
     * ApplicationContextModule_ProvideContextFactory.provideContext passes this module, in this
     * component and in ViewModelCImpl.
     */
    private final ApplicationContextModule applicationContextModule;

    /**
     * Self reference handed to every SwitchingProvider and child builder so they can reach sibling
     * providers. Instance field initialisers run before the constructor body, so it is already set
     * when initialize creates the providers.
     */
    private final SingletonCImpl singletonCImpl = this;

    /**
     * Provider fields are assigned exactly once, in initialize or initialize2, and are
     * package-private so the nested providers and child components can read them. A get() on any
     * of them before both methods have finished would hit a null field.
     */
    Provider<DeepLinkHandler> provideDeepLinkHandlerProvider;

    Provider<SocialAccountHelper> socialAccountHelperProvider;

    /**
     * Bare provider: each get() would build a new monitor from the application context and the IO
     * dispatcher. Only bindNetworkMonitorProvider reads it, through a DoubleCheck, so in practice
     * one monitor is shared by everything that asks for NetworkMonitor.
     */
    Provider<ConnectivityManagerNetworkMonitor> connectivityManagerNetworkMonitorProvider;

    /**
     * Exposes the monitor under the NetworkMonitor type; MainActivity receives it through this
     * field, never through the concrete provider above.
     */
    Provider<NetworkMonitor> bindNetworkMonitorProvider;

    Provider<StubAnalyticsHelper> stubAnalyticsHelperProvider;

    Provider<AppInfo> appInfoProvider;

    /**
     * The common-parameter, logging and auth interceptors feed the main OkHttpClient in case 7.
     * The config client in case 18 takes only the logging interceptor, which is why
     * provideLoggingInterceptorProvider is shared by both clients while this one serves the main
     * client alone.
     */
    Provider<CommonParamsInterceptor> provideCommonParamsInterceptorProvider;

    Provider<LoggingInterceptor> provideLoggingInterceptorProvider;

    /**
     * One SessionManager serves the auth interceptor, the user repository, MainActivity and
     * several ViewModels, so state set on it through any one of them is visible to all the others,
     * since they hold the same instance.
     */
    Provider<SessionManager> sessionManagerProvider;

    /**
     * Main HTTP client carrying all three interceptors. It is distinct from
     * provideConfigOkHttpClientProvider: both fields have the OkHttpClient type but hold different
     * clients, so picking the wrong field changes which interceptors a request passes through.
     */
    Provider<OkHttpClient> provideOkHttpClientProvider;

    Provider<Moshi> provideMoshiProvider;

    /**
     * Main Retrofit, built from the main client and the shared Moshi instance; the config Retrofit
     * in case 17 is given only its client and no Moshi.
     */
    Provider<Retrofit> provideRetrofitProvider;

    /**
     * ApiService appears twice. This one rides on the main Retrofit and is used by the user, feed,
     * debate, ad, interaction and search repositories and by two ViewModels, while
     * provideConfigApiServiceProvider rides on the config Retrofit and is used only by
     * ConfigRepositoryImpl. Swapping them sends requests through a different client and
     * interceptor set.
     */
    Provider<ApiService> provideApiServiceProvider;

    /**
     * Single coroutine scope built on the default dispatcher; UserPreferences in case 13 is its
     * only consumer in this graph.
     */
    Provider<CoroutineScope> providesCoroutineScopeProvider;

    Provider<UserPreferences> userPreferencesProvider;

    /**
     * Bare provider reached only through bindUserRepositoryProvider, so all consumers share one
     * UserRepositoryImpl even though this field alone would build a new one per call.
     */
    Provider<UserRepositoryImpl> userRepositoryImplProvider;

    Provider<UserRepository> bindUserRepositoryProvider;

    Provider<OkHttpClient> provideConfigOkHttpClientProvider;

    Provider<Retrofit> provideConfigRetrofitProvider;

    Provider<ApiService> provideConfigApiServiceProvider;

    /**
     * Cached directly under its concrete type; MainActivity, FeedRepositoryImpl and the ViewModels
     * ask for ConfigRepositoryImpl itself rather than an interface.
     */
    Provider<ConfigRepositoryImpl> configRepositoryImplProvider;

    /**
     * The database is built once from the application context and is consumed only by
     * FeedRepositoryImpl in case 19.
     */
    Provider<AppDatabase> provideDatabaseProvider;

    Provider<FeedRepositoryImpl> feedRepositoryImplProvider;

    Provider<FeedRepository> bindFeedRepositoryProvider;

    Provider<DebateRepositoryImpl> debateRepositoryImplProvider;

    Provider<DebateRepository> bindDebateFeedRepositoryProvider;

    Provider<AdRequestBuilder> adRequestBuilderProvider;

    /**
     * AdRepositoryImpl and AdCacheManager are cached under their concrete types and are consumed
     * together by HomeViewModel and MainActivityViewModel, which therefore see the same ad
     * objects.
     */
    Provider<AdRepositoryImpl> adRepositoryImplProvider;

    Provider<AdCacheManager> adCacheManagerProvider;

    Provider<UserInteractionRepositoryImpl> userInteractionRepositoryImplProvider;

    Provider<UserInteractionRepository> bindUserInteractionRepositoryProvider;

    Provider<SearchRepositoryImpl> searchRepositoryImplProvider;

    Provider<SearchRepository> bindSearchRepositoryProvider;

    /**
     * The module is stored before initialize runs so the context-reading cases can find it later.
     * initialize and initialize2 must both run before any provider is used, because every get()
     * reads the fields they assign.
     */
    SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);
      // Runs straight after the first half; no code between the two calls touches the providers,
      // so the split has no effect on behaviour.
      initialize2(applicationContextModuleParam);

    }

    /**
     * Builds a new AuthInterceptor on every call rather than caching it. Its only caller is case
     * 7, which sits behind DoubleCheck, so one interceptor is built per main OkHttpClient, and it
     * holds the shared SessionManager.
     */
    AuthInterceptor authInterceptor() {
      return new AuthInterceptor(sessionManagerProvider.get());
    }

    /**
     * The ids given to SwitchingProvider are not in assignment order (AppInfo is 9 while
     * CommonParamsInterceptor is 8). That works because a SwitchingProvider reads sibling fields
     * only inside get(), after both initialize methods have finished. Changing an id here must be
     * matched by the same case in SwitchingProvider.get, or the field will build the wrong type
     * and fail with a ClassCastException where the value is used.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      this.provideDeepLinkHandlerProvider = DoubleCheck.provider(new SwitchingProvider<DeepLinkHandler>(singletonCImpl, 0));
      this.socialAccountHelperProvider = DoubleCheck.provider(new SwitchingProvider<SocialAccountHelper>(singletonCImpl, 1));
      this.connectivityManagerNetworkMonitorProvider = new SwitchingProvider<>(singletonCImpl, 2);
      // The raw Provider cast lets a provider of the concrete monitor be wrapped as a provider of
      // NetworkMonitor; DoubleCheck then keeps the first monitor built and returns it to every
      // later caller.
      this.bindNetworkMonitorProvider = DoubleCheck.provider((Provider) connectivityManagerNetworkMonitorProvider);
      this.stubAnalyticsHelperProvider = DoubleCheck.provider(new SwitchingProvider<StubAnalyticsHelper>(singletonCImpl, 3));
      this.appInfoProvider = DoubleCheck.provider(new SwitchingProvider<AppInfo>(singletonCImpl, 9));
      this.provideCommonParamsInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<CommonParamsInterceptor>(singletonCImpl, 8));
      this.provideLoggingInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<LoggingInterceptor>(singletonCImpl, 10));
      this.sessionManagerProvider = DoubleCheck.provider(new SwitchingProvider<SessionManager>(singletonCImpl, 11));
      // OkHttpClient (id 7) is registered after its inputs 8 to 11, but assignment order is not
      // what matters here: dependencies are resolved when get() is first called, by walking down
      // through the cases.
      this.provideOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 7));
      this.provideMoshiProvider = DoubleCheck.provider(new SwitchingProvider<Moshi>(singletonCImpl, 12));
      this.provideRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 6));
      // Trace of a first request: bindUserRepositoryProvider.get() reaches case 4, which asks this
      // provider (5), which asks Retrofit (6), which asks OkHttpClient (7), which asks 8 (which
      // itself asks AppInfo 9), then 10 and an AuthInterceptor holding SessionManager 11; Retrofit
      // then takes Moshi 12, and case 4 goes on to UserPreferences 13 and its scope 14. Each
      // DoubleCheck stores its result, so later calls return at once.
      this.provideApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<ApiService>(singletonCImpl, 5));
      this.providesCoroutineScopeProvider = DoubleCheck.provider(new SwitchingProvider<CoroutineScope>(singletonCImpl, 14));
      this.userPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<UserPreferences>(singletonCImpl, 13));
      this.userRepositoryImplProvider = new SwitchingProvider<>(singletonCImpl, 4);
      // All consumers use this cached wrapper; reading userRepositoryImplProvider directly would
      // give each caller its own separate UserRepositoryImpl.
      this.bindUserRepositoryProvider = DoubleCheck.provider((Provider) userRepositoryImplProvider);
      // Config stack: ids 18, 17, 16 and 15 form their own chain of client, Retrofit, ApiService
      // and repository, sharing only the logging interceptor and the application context with the
      // main stack.
      this.provideConfigOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 18));
      this.provideConfigRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 17));
      this.provideConfigApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<ApiService>(singletonCImpl, 16));
      this.configRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<ConfigRepositoryImpl>(singletonCImpl, 15));
      this.provideDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<AppDatabase>(singletonCImpl, 20));
      this.feedRepositoryImplProvider = new SwitchingProvider<>(singletonCImpl, 19);
      // Same wrapping as the user repository: FeedRepositoryImpl is shared behind the
      // FeedRepository type and the bare provider is read nowhere else.
      this.bindFeedRepositoryProvider = DoubleCheck.provider((Provider) feedRepositoryImplProvider);
      // Left bare here; its DoubleCheck wrapper is created as the first step of initialize2, so
      // the debate repository is shared only once that second half has run.
      this.debateRepositoryImplProvider = new SwitchingProvider<>(singletonCImpl, 21);
    }

    /**
     * Second half of the setup, continuing where initialize stopped; both halves are called back
     * to back from the constructor.
     */
    @SuppressWarnings("unchecked")
    private void initialize2(final ApplicationContextModule applicationContextModuleParam) {
      this.bindDebateFeedRepositoryProvider = DoubleCheck.provider((Provider) debateRepositoryImplProvider);
      this.adRequestBuilderProvider = DoubleCheck.provider(new SwitchingProvider<AdRequestBuilder>(singletonCImpl, 23));
      // Built once; its get() pulls the main ApiService, AdRequestBuilder and UserPreferences, so
      // the first request for ads can also trigger construction of the whole main network stack.
      this.adRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<AdRepositoryImpl>(singletonCImpl, 22));
      this.adCacheManagerProvider = DoubleCheck.provider(new SwitchingProvider<AdCacheManager>(singletonCImpl, 24));
      this.userInteractionRepositoryImplProvider = new SwitchingProvider<>(singletonCImpl, 25);
      this.bindUserInteractionRepositoryProvider = DoubleCheck.provider((Provider) userInteractionRepositoryImplProvider);
      this.searchRepositoryImplProvider = new SwitchingProvider<>(singletonCImpl, 26);
      // The interaction and search repositories follow the bare-plus-DoubleCheck pattern, so each
      // is a single shared instance under its interface type.
      this.bindSearchRepositoryProvider = DoubleCheck.provider((Provider) searchRepositoryImplProvider);
    }

    /**
     * Does nothing: this component sets no fields and calls no methods on the application
     * instance.
     */
    @Override
    public void injectFbApplication(FbApplication fbApplication) {
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      // Returns an empty set, so no binding in this graph contributes a value to it.
      return ImmutableSet.<Boolean>of();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Each call makes a new builder. The component it builds holds this singleton, so retained,
      // activity and ViewModel components all see the same singleton bindings.
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      // New builder per call; the resulting service component reads singletons through its parent
      // but adds no bindings of its own.
      return new ServiceCBuilder(singletonCImpl);
    }

    @Override
    public DeepLinkHandler getDeepLinkHandler() {
      // Exposes the cached handler to callers outside the graph; the first call builds it through
      // UtilsModule and later calls return that same object.
      return provideDeepLinkHandlerProvider.get();
    }

    @Override
    public SocialAccountHelper getSocialAccountHelper() {
      // The first call builds the helper with the application context and the shared
      // DeepLinkHandler, so it forces that handler into existence too.
      return socialAccountHelperProvider.get();
    }

    /**
     * One Provider class stands for every singleton binding: the id fixes which object get()
     * builds. It stores no result, so any caching comes only from a DoubleCheck placed around it
     * in initialize.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      /**
       * Chosen at construction and never changed; it must be one of 0 to 26, the cases handled in
       * get().
       */
      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Each case builds a new object and takes its dependencies from the cached fields of
        // singletonCImpl, so the order in which objects come into being is worked out at call time
        // rather than during setup. The unchecked cast to T relies on the id-to-type pairing set
        // up in initialize.
        switch (id) {
          case 0: // flipboard.cn.util.DeepLinkHandler 
          return (T) UtilsModule_ProvideDeepLinkHandlerFactory.provideDeepLinkHandler();

          case 1: // flipboard.cn.util.SocialAccountHelper 
          // Reads provideDeepLinkHandlerProvider, so building the helper also builds, or reuses,
          // the single DeepLinkHandler.
          return (T) new SocialAccountHelper(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideDeepLinkHandlerProvider.get());

          case 2: // flipboard.cn.util.ConnectivityManagerNetworkMonitor 
          // The IO dispatcher comes straight from the module factory on each call; no field in
          // this component caches it.
          return (T) new ConnectivityManagerNetworkMonitor(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), DispatchersModule_ProvidesIODispatcherFactory.providesIODispatcher());

          case 3: // flipboard.cn.ui.analytics.StubAnalyticsHelper 
          // No dependencies; its provider is still wrapped in DoubleCheck, so one instance serves
          // MainActivity and every ViewModel that asks for analytics.
          return (T) new StubAnalyticsHelper();

          case 4: // flipboard.cn.data.repository.UserRepositoryImpl 
          // Needs the main ApiService, UserPreferences and SessionManager; the first request for
          // anything that depends on the user repository therefore builds the main network stack
          // and preferences before this constructor runs.
          return (T) new UserRepositoryImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.userPreferencesProvider.get(), singletonCImpl.sessionManagerProvider.get());

          case 5: // flipboard.cn.data.remote.ApiService 
          // The ApiService is created from the main Retrofit only, so it inherits all three
          // interceptors of case 7.
          return (T) NetworkModule_ProvideApiServiceFactory.provideApiService(singletonCImpl.provideRetrofitProvider.get());

          case 6: // retrofit2.Retrofit 
          // Both inputs are cached singletons, so this Retrofit and every ApiService made from it
          // share one client and one Moshi.
          return (T) NetworkModule_ProvideRetrofitFactory.provideRetrofit(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideMoshiProvider.get());

          case 7: // okhttp3.OkHttpClient 
          // The auth interceptor is made here through authInterceptor() rather than a cached
          // field; it is the only input to this client that is not cached.
          return (T) NetworkModule_ProvideOkHttpClientFactory.provideOkHttpClient(singletonCImpl.provideCommonParamsInterceptorProvider.get(), singletonCImpl.provideLoggingInterceptorProvider.get(), singletonCImpl.authInterceptor());

          case 8: // flipboard.cn.data.remote.interceptor.CommonParamsInterceptor 
          // AppInfo (case 9) is built first, from the application context, and handed to the
          // module factory.
          return (T) NetworkModule_ProvideCommonParamsInterceptorFactory.provideCommonParamsInterceptor(singletonCImpl.appInfoProvider.get());

          case 9: // flipboard.cn.util.AppInfo 
          return (T) new AppInfo(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 10: // flipboard.cn.data.remote.interceptor.LoggingInterceptor 
          // One logging interceptor instance is shared by both HTTP clients because this case sits
          // behind DoubleCheck.
          return (T) NetworkModule_ProvideLoggingInterceptorFactory.provideLoggingInterceptor();

          case 11: // flipboard.cn.data.local.SessionManager 
          // Built from the application context; being cached, it is the same instance inside the
          // auth interceptor and in the user repository.
          return (T) new SessionManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 12: // com.squareup.moshi.Moshi 
          // One Moshi instance, passed only to the main Retrofit in case 6.
          return (T) NetworkModule_ProvideMoshiFactory.provideMoshi();

          case 13: // flipboard.cn.data.local.UserPreferences 
          // Takes the shared coroutine scope from case 14; that scope is created the first time
          // preferences are needed.
          return (T) new UserPreferences(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.providesCoroutineScopeProvider.get());

          case 14: // kotlinx.coroutines.CoroutineScope 
          // Uses the default dispatcher, in contrast to the IO dispatcher given to the network
          // monitor in case 2.
          return (T) CoroutineScopesModule_ProvidesCoroutineScopeFactory.providesCoroutineScope(DispatchersModule_ProvidesDefaultDispatcherFactory.providesDefaultDispatcher());

          case 15: // flipboard.cn.data.repository.ConfigRepositoryImpl 
          // Uses the config ApiService (16), not the main one, so its requests go through the
          // client from case 18.
          return (T) new ConfigRepositoryImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideConfigApiServiceProvider.get());

          case 16: // flipboard.cn.data.remote.ApiService 
          return (T) NetworkModule_ProvideConfigApiServiceFactory.provideConfigApiService(singletonCImpl.provideConfigRetrofitProvider.get());

          case 17: // retrofit2.Retrofit 
          // Unlike case 6, this Retrofit receives no Moshi instance from the graph.
          return (T) NetworkModule_ProvideConfigRetrofitFactory.provideConfigRetrofit(singletonCImpl.provideConfigOkHttpClientProvider.get());

          case 18: // okhttp3.OkHttpClient 
          // Only the shared logging interceptor is added here; the common-parameter and auth
          // interceptors of the main client are not.
          return (T) NetworkModule_ProvideConfigOkHttpClientFactory.provideConfigOkHttpClient(singletonCImpl.provideLoggingInterceptorProvider.get());

          case 19: // flipboard.cn.data.repository.FeedRepositoryImpl 
          // Draws on three separate stacks, the main ApiService, the database (20) and
          // ConfigRepositoryImpl (15), so the first feed request can also build the whole config
          // network chain.
          return (T) new FeedRepositoryImpl(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.provideDatabaseProvider.get(), singletonCImpl.configRepositoryImplProvider.get());

          case 20: // flipboard.cn.data.local.AppDatabase 
          // Opened from the application context on first use; since it is cached, every feed
          // repository call shares one database object.
          return (T) DatabaseModule_ProvideDatabaseFactory.provideDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 21: // flipboard.cn.data.repository.DebateRepositoryImpl 
          // The debate, interaction and search repositories (21, 25, 26) each take only the main
          // ApiService.
          return (T) new DebateRepositoryImpl(singletonCImpl.provideApiServiceProvider.get());

          case 22: // flipboard.cn.data.repository.AdRepositoryImpl 
          // Gets the shared UserPreferences instance, the same one MainActivity and several
          // ViewModels receive.
          return (T) new AdRepositoryImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.adRequestBuilderProvider.get(), singletonCImpl.userPreferencesProvider.get());

          case 23: // flipboard.cn.util.AdRequestBuilder 
          return (T) new AdRequestBuilder(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 24: // flipboard.cn.util.AdCacheManager 
          // Needs only the application context; building it creates no network object.
          return (T) new AdCacheManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 25: // flipboard.cn.data.repository.UserInteractionRepositoryImpl 
          return (T) new UserInteractionRepositoryImpl(singletonCImpl.provideApiServiceProvider.get());

          case 26: // flipboard.cn.data.repository.SearchRepositoryImpl 
          return (T) new SearchRepositoryImpl(singletonCImpl.provideApiServiceProvider.get());

          // Reached only if a provider holds an id with no case; it fails fast with the id as its
          // message instead of returning null.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Builds the activity-retained component; the singleton is fixed when the builder is made and
   * the SavedStateHandleHolder must be set before build().
   */
  private static final class ActivityRetainedCBuilder implements FbApplication_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      // A null holder fails at once through checkNotNull.
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public FbApplication_HiltComponents.ActivityRetainedC build() {
      // Throws IllegalStateException when the holder was never set.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Component above activity and ViewModel components that survives a single activity instance. It
   * adds one binding of its own, the cached ActivityRetainedLifecycle, and passes the singleton on
   * to its children.
   */
  private static final class ActivityRetainedCImpl extends FbApplication_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;
      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // DoubleCheck gives one lifecycle object per retained component, so every
      // getActivityRetainedLifecycle() call on the same component returns the same instance.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Activity builders created here share this retained component, so the activities built from
      // it hand the same parent to their ViewModel builders.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Same id dispatch as the singleton provider but with only case 0, carrying references to both
     * the singleton and the retained component.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          // Obtains the lifecycle from the library's lifecycle module factory; caching happens in
          // the DoubleCheck around this provider.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Builds a service component; a Service must be supplied, and a null one fails at once through
   * checkNotNull.
   */
  private static final class ServiceCBuilder implements FbApplication_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public FbApplication_HiltComponents.ServiceC build() {
      // Throws IllegalStateException when no service was set.
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Holds only the singleton reference and offers no bindings beyond what its parent exposes.
   */
  private static final class ServiceCImpl extends FbApplication_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }
  }

  /**
   * Builds an activity component under a given retained component; the Activity argument is
   * required.
   */
  private static final class ActivityCBuilder implements FbApplication_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public FbApplication_HiltComponents.ActivityC build() {
      // Throws IllegalStateException when no activity was set.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Per-activity component: injects MainActivity and hands out the ViewModel factory, fragment
   * builders and view builders. It reaches singleton bindings through singletonCImpl and passes
   * the retained component, not itself, to ViewModel builders.
   */
  private static final class ActivityCImpl extends FbApplication_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    ActivityCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      // Delegates to injectMainActivity2, which does the field assignments and returns the same
      // instance.
      injectMainActivity2(mainActivity);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Builds a new factory factory on every call from the key map and a fresh ViewModelCBuilder
      // tied to the retained component, so ViewModels are parented on the retained component
      // rather than on this activity component.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Lists 35 ViewModel classes by class-name string, matching the expected size given to the
      // builder; LazyClassKeyMap answers lookups by Class through those names. The map is rebuilt
      // on each call, and it names the same 35 classes as getHiltViewModelMap in ViewModelCImpl,
      // so adding a ViewModel means adding it to both.
      return LazyClassKeyMap.<Boolean>of(ImmutableMap.<String, Boolean>builderWithExpectedSize(35).put(AboutViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AboutViewModel_HiltModules.KeyModule.provide()).put(AccountBindingViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AccountBindingViewModel_HiltModules.KeyModule.provide()).put(ArticleDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ArticleDetailViewModel_HiltModules.KeyModule.provide()).put(CommunityViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CommunityViewModel_HiltModules.KeyModule.provide()).put(ConfigViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ConfigViewModel_HiltModules.KeyModule.provide()).put(DebateFeedViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DebateFeedViewModel_HiltModules.KeyModule.provide()).put(DeviceInformationViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DeviceInformationViewModel_HiltModules.KeyModule.provide()).put(FeedBaseViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FeedBaseViewModel_HiltModules.KeyModule.provide()).put(FollowFeedViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FollowFeedViewModel_HiltModules.KeyModule.provide()).put(FollowViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FollowViewModel_HiltModules.KeyModule.provide()).put(HomeFeedViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, HomeFeedViewModel_HiltModules.KeyModule.provide()).put(HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, HomeViewModel_HiltModules.KeyModule.provide()).put(InteractionCollectViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, InteractionCollectViewModel_HiltModules.KeyModule.provide()).put(InteractionCommentViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, InteractionCommentViewModel_HiltModules.KeyModule.provide()).put(InteractionLikeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, InteractionLikeViewModel_HiltModules.KeyModule.provide()).put(InteractionReportViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, InteractionReportViewModel_HiltModules.KeyModule.provide()).put(LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, LoginViewModel_HiltModules.KeyModule.provide()).put(MainActivityViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MainActivityViewModel_HiltModules.KeyModule.provide()).put(MyFollowViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MyFollowViewModel_HiltModules.KeyModule.provide()).put(NotificationSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, NotificationSettingsViewModel_HiltModules.KeyModule.provide()).put(NotificationViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, NotificationViewModel_HiltModules.KeyModule.provide()).put(PersonalInformationCollectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PersonalInformationCollectionViewModel_HiltModules.KeyModule.provide()).put(PrivacyManagementViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PrivacyManagementViewModel_HiltModules.KeyModule.provide()).put(ProfileEditViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ProfileEditViewModel_HiltModules.KeyModule.provide()).put(ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ProfileViewModel_HiltModules.KeyModule.provide()).put(SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SearchViewModel_HiltModules.KeyModule.provide()).put(SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SettingsViewModel_HiltModules.KeyModule.provide()).put(ShareViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ShareViewModel_HiltModules.KeyModule.provide()).put(UsageProcessInformationViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, UsageProcessInformationViewModel_HiltModules.KeyModule.provide()).put(UserBasicInformationViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, UserBasicInformationViewModel_HiltModules.KeyModule.provide()).put(UserReadRecordsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, UserReadRecordsViewModel_HiltModules.KeyModule.provide()).put(VideoDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, VideoDetailViewModel_HiltModules.KeyModule.provide()).put(VideoFeedViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, VideoFeedViewModel_HiltModules.KeyModule.provide()).put(VoteDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, VoteDetailViewModel_HiltModules.KeyModule.provide()).put(WebViewViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, WebViewViewModel_HiltModules.KeyModule.provide()).build());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // Another fresh builder; callers must still supply a SavedStateHandle and a
      // ViewModelLifecycle before build().
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Fragment builders carry this activity component so fragments can reuse its ViewModel
      // factory.
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      // View builders carry this activity component so view components are chained below it.
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Sets eight MainActivity fields, all from singleton-scoped providers, so the activity
     * receives the same instances as the ViewModels. The user repository step can be the first to
     * build the main network stack, preferences and session manager; the later steps then reuse
     * those cached objects.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectNetworkMonitor(instance, singletonCImpl.bindNetworkMonitorProvider.get());
      MainActivity_MembersInjector.injectAnalyticsHelper(instance, singletonCImpl.stubAnalyticsHelperProvider.get());
      MainActivity_MembersInjector.injectUserRepository(instance, singletonCImpl.bindUserRepositoryProvider.get());
      // The config repository is injected under its concrete type, matching how it is bound in the
      // singleton component.
      MainActivity_MembersInjector.injectConfigRepository(instance, singletonCImpl.configRepositoryImplProvider.get());
      MainActivity_MembersInjector.injectSessionManager(instance, singletonCImpl.sessionManagerProvider.get());
      MainActivity_MembersInjector.injectDeepLinkHandler(instance, singletonCImpl.provideDeepLinkHandlerProvider.get());
      MainActivity_MembersInjector.injectSocialAccountHelper(instance, singletonCImpl.socialAccountHelperProvider.get());
      MainActivity_MembersInjector.injectUserPreferences(instance, singletonCImpl.userPreferencesProvider.get());
      return instance;
    }
  }

  /**
   * Builds a view component under an activity; the View argument is required and null fails at
   * once.
   */
  private static final class ViewCBuilder implements FbApplication_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public FbApplication_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Keeps references to its three parents and adds no bindings.
   */
  private static final class ViewCImpl extends FbApplication_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  /**
   * Builds a fragment component; the Fragment argument is required and null fails at once.
   */
  private static final class FragmentCBuilder implements FbApplication_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public FbApplication_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Per-fragment component that adds no bindings and defers ViewModel creation to its activity.
   */
  private static final class FragmentCImpl extends FbApplication_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    FragmentCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Returns the activity's factory factory, so fragment ViewModels use the same key map and
      // the same retained-component parent as the activity; a new factory factory is still built
      // on each call.
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      // Passes this fragment component so views inside the fragment get a component chained to it.
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  /**
   * Builds a view component under a fragment; the View argument is required.
   */
  private static final class ViewWithFragmentCBuilder implements FbApplication_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public FbApplication_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Holds all four parents and adds no bindings.
   */
  private static final class ViewWithFragmentCImpl extends FbApplication_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  /**
   * Collects the two inputs every ViewModel component needs; both are required, and a null for
   * either fails at once.
   */
  private static final class ViewModelCBuilder implements FbApplication_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public FbApplication_HiltComponents.ViewModelC build() {
      // Each check throws IllegalStateException if its value was never set; the SavedStateHandle
      // is checked first.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Graph for one ViewModel component: one provider per ViewModel class plus a cached ExoPlayer.
   * The ViewModel providers are bare, so each get() makes a new ViewModel; the ExoPlayer is the
   * only object cached at this level.
   */
  private static final class ViewModelCImpl extends FbApplication_HiltComponents.ViewModelC {
    /**
     * Kept so the feed base, home feed and video detail ViewModels receive the handle given to
     * this component's builder.
     */
    private final SavedStateHandle savedStateHandle;

    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    Provider<AboutViewModel> aboutViewModelProvider;

    Provider<AccountBindingViewModel> accountBindingViewModelProvider;

    Provider<ArticleDetailViewModel> articleDetailViewModelProvider;

    Provider<CommunityViewModel> communityViewModelProvider;

    Provider<ConfigViewModel> configViewModelProvider;

    Provider<DebateFeedViewModel> debateFeedViewModelProvider;

    Provider<DeviceInformationViewModel> deviceInformationViewModelProvider;

    Provider<FeedBaseViewModel> feedBaseViewModelProvider;

    Provider<FollowFeedViewModel> followFeedViewModelProvider;

    Provider<FollowViewModel> followViewModelProvider;

    Provider<HomeFeedViewModel> homeFeedViewModelProvider;

    Provider<HomeViewModel> homeViewModelProvider;

    Provider<InteractionCollectViewModel> interactionCollectViewModelProvider;

    Provider<InteractionCommentViewModel> interactionCommentViewModelProvider;

    Provider<InteractionLikeViewModel> interactionLikeViewModelProvider;

    Provider<InteractionReportViewModel> interactionReportViewModelProvider;

    Provider<LoginViewModel> loginViewModelProvider;

    Provider<MainActivityViewModel> mainActivityViewModelProvider;

    Provider<MyFollowViewModel> myFollowViewModelProvider;

    Provider<NotificationSettingsViewModel> notificationSettingsViewModelProvider;

    Provider<NotificationViewModel> notificationViewModelProvider;

    Provider<PersonalInformationCollectionViewModel> personalInformationCollectionViewModelProvider;

    Provider<PrivacyManagementViewModel> privacyManagementViewModelProvider;

    Provider<ProfileEditViewModel> profileEditViewModelProvider;

    Provider<ProfileViewModel> profileViewModelProvider;

    Provider<SearchViewModel> searchViewModelProvider;

    Provider<SettingsViewModel> settingsViewModelProvider;

    Provider<ShareViewModel> shareViewModelProvider;

    Provider<UsageProcessInformationViewModel> usageProcessInformationViewModelProvider;

    Provider<UserBasicInformationViewModel> userBasicInformationViewModelProvider;

    Provider<UserReadRecordsViewModel> userReadRecordsViewModelProvider;

    Provider<VideoDetailViewModel> videoDetailViewModelProvider;

    /**
     * Wrapped in DoubleCheck, so one player is built per ViewModelCImpl on first use and reused by
     * any later VideoDetailViewModel created from the same component.
     */
    Provider<ExoPlayer> provideExoPlayerProvider;

    Provider<VideoFeedViewModel> videoFeedViewModelProvider;

    Provider<VoteDetailViewModel> voteDetailViewModelProvider;

    Provider<WebViewViewModel> webViewViewModelProvider;

    /**
     * Stores the handle, then assigns all provider fields; no ViewModel and no player is built
     * during construction.
     */
    ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.savedStateHandle = savedStateHandleParam;
      initialize(savedStateHandleParam, viewModelLifecycleParam);
      initialize2(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * Each id must match its case in SwitchingProvider.get; ids 0 to 27 are assigned here and 28
     * to 35 in initialize2.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.aboutViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.accountBindingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.articleDetailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.communityViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.configViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.debateFeedViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.deviceInformationViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.feedBaseViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.followFeedViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.followViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.homeFeedViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.homeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.interactionCollectViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.interactionCommentViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.interactionLikeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.interactionReportViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
      this.loginViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
      this.mainActivityViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
      this.myFollowViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 18);
      this.notificationSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 19);
      this.notificationViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 20);
      this.personalInformationCollectionViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 21);
      this.privacyManagementViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 22);
      this.profileEditViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 23);
      this.profileViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 24);
      this.searchViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 25);
      this.settingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 26);
      this.shareViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 27);
    }

    @SuppressWarnings("unchecked")
    private void initialize2(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.usageProcessInformationViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 28);
      this.userBasicInformationViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 29);
      this.userReadRecordsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 30);
      this.videoDetailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 31);
      // Id 32 is the ExoPlayer, the one non-ViewModel binding here and the only provider in this
      // component wrapped in DoubleCheck; it sits between VideoDetail (31) and VideoFeed (33).
      this.provideExoPlayerProvider = DoubleCheck.provider(new SwitchingProvider<ExoPlayer>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 32));
      this.videoFeedViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 33);
      this.voteDetailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 34);
      this.webViewViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 35);
    }

    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // Maps each of the 35 ViewModel class names to its provider, and each get() on a provider
      // builds a new ViewModel. The raw javax.inject.Provider casts let the typed providers sit in
      // one map of Provider of ViewModel. The map is rebuilt on every call.
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(ImmutableMap.<String, javax.inject.Provider<ViewModel>>builderWithExpectedSize(35).put(AboutViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((javax.inject.Provider) (aboutViewModelProvider))).put(AccountBindingViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((javax.inject.Provider) (accountBindingViewModelProvider))).put(ArticleDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((javax.inject.Provider) (articleDetailViewModelProvider))).put(CommunityViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((javax.inject.Provider) (communityViewModelProvider))).put(ConfigViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((javax.inject.Provider) (configViewModelProvider))).put(DebateFeedViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((javax.inject.Provider) (debateFeedViewModelProvider))).put(DeviceInformationViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((javax.inject.Provider) (deviceInformationViewModelProvider))).put(FeedBaseViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((javax.inject.Provider) (feedBaseViewModelProvider))).put(FollowFeedViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((javax.inject.Provider) (followFeedViewModelProvider))).put(FollowViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((javax.inject.Provider) (followViewModelProvider))).put(HomeFeedViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((javax.inject.Provider) (homeFeedViewModelProvider))).put(HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((javax.inject.Provider) (homeViewModelProvider))).put(InteractionCollectViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((javax.inject.Provider) (interactionCollectViewModelProvider))).put(InteractionCommentViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((javax.inject.Provider) (interactionCommentViewModelProvider))).put(InteractionLikeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((javax.inject.Provider) (interactionLikeViewModelProvider))).put(InteractionReportViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((javax.inject.Provider) (interactionReportViewModelProvider))).put(LoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((javax.inject.Provider) (loginViewModelProvider))).put(MainActivityViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((javax.inject.Provider) (mainActivityViewModelProvider))).put(MyFollowViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((javax.inject.Provider) (myFollowViewModelProvider))).put(NotificationSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((javax.inject.Provider) (notificationSettingsViewModelProvider))).put(NotificationViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((javax.inject.Provider) (notificationViewModelProvider))).put(PersonalInformationCollectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((javax.inject.Provider) (personalInformationCollectionViewModelProvider))).put(PrivacyManagementViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((javax.inject.Provider) (privacyManagementViewModelProvider))).put(ProfileEditViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((javax.inject.Provider) (profileEditViewModelProvider))).put(ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((javax.inject.Provider) (profileViewModelProvider))).put(SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((javax.inject.Provider) (searchViewModelProvider))).put(SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((javax.inject.Provider) (settingsViewModelProvider))).put(ShareViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((javax.inject.Provider) (shareViewModelProvider))).put(UsageProcessInformationViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((javax.inject.Provider) (usageProcessInformationViewModelProvider))).put(UserBasicInformationViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((javax.inject.Provider) (userBasicInformationViewModelProvider))).put(UserReadRecordsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((javax.inject.Provider) (userReadRecordsViewModelProvider))).put(VideoDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((javax.inject.Provider) (videoDetailViewModelProvider))).put(VideoFeedViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((javax.inject.Provider) (videoFeedViewModelProvider))).put(VoteDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((javax.inject.Provider) (voteDetailViewModelProvider))).put(WebViewViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((javax.inject.Provider) (webViewViewModelProvider))).build());
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // Empty: no ViewModel here is created through an assisted factory, so every ViewModel comes
      // from getHiltViewModelMap.
      return ImmutableMap.<Class<?>, Object>of();
    }

    /**
     * Id-switched provider for this component; it can read singleton fields as well as this
     * component's handle and player.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Every ViewModel case pulls its dependencies from singleton-scoped providers or from this
        // component, so ViewModels of different screens share repositories, the session manager
        // and analytics.
        switch (id) {
          case 0: // flipboard.cn.ui.screens.profile.AboutViewModel 
          // Receives AppInfo, which is otherwise used only to build the common-parameter
          // interceptor.
          return (T) new AboutViewModel(singletonCImpl.bindUserRepositoryProvider.get(), singletonCImpl.stubAnalyticsHelperProvider.get(), singletonCImpl.appInfoProvider.get());

          case 1: // flipboard.cn.ui.screens.profile.AccountBindingViewModel 
          // Takes five singletons, including the social account helper, so building it can also
          // build the DeepLinkHandler.
          return (T) new AccountBindingViewModel(singletonCImpl.bindUserRepositoryProvider.get(), singletonCImpl.sessionManagerProvider.get(), singletonCImpl.stubAnalyticsHelperProvider.get(), singletonCImpl.provideDeepLinkHandlerProvider.get(), singletonCImpl.socialAccountHelperProvider.get());

          case 2: // flipboard.cn.ui.screens.article.ArticleDetailViewModel 
          return (T) new ArticleDetailViewModel(singletonCImpl.bindFeedRepositoryProvider.get(), singletonCImpl.userPreferencesProvider.get(), singletonCImpl.sessionManagerProvider.get());

          case 3: // flipboard.cn.ui.screens.community.CommunityViewModel 
          return (T) new CommunityViewModel(singletonCImpl.bindUserRepositoryProvider.get(), singletonCImpl.provideDeepLinkHandlerProvider.get());

          case 4: // flipboard.cn.ui.config.ConfigViewModel 
          return (T) new ConfigViewModel(singletonCImpl.configRepositoryImplProvider.get());

          case 5: // flipboard.cn.ui.screens.debate.DebateFeedViewModel 
          return (T) new DebateFeedViewModel(singletonCImpl.bindDebateFeedRepositoryProvider.get(), singletonCImpl.stubAnalyticsHelperProvider.get());

          case 6: // flipboard.cn.ui.screens.privacy.DeviceInformationViewModel 
          return (T) new DeviceInformationViewModel(singletonCImpl.userPreferencesProvider.get());

          case 7: // flipboard.cn.ui.screens.feed.FeedBaseViewModel 
          // One of three cases that take viewModelCImpl.savedStateHandle, alongside HomeFeed (10)
          // and VideoDetail (31).
          return (T) new FeedBaseViewModel(singletonCImpl.bindFeedRepositoryProvider.get(), singletonCImpl.stubAnalyticsHelperProvider.get(), viewModelCImpl.savedStateHandle);

          case 8: // flipboard.cn.ui.screens.home.FollowFeedViewModel 
          return (T) new FollowFeedViewModel(singletonCImpl.bindUserRepositoryProvider.get(), singletonCImpl.bindFeedRepositoryProvider.get());

          case 9: // flipboard.cn.ui.screens.follow.FollowViewModel 
          return (T) new FollowViewModel(singletonCImpl.bindFeedRepositoryProvider.get(), singletonCImpl.bindUserRepositoryProvider.get(), singletonCImpl.stubAnalyticsHelperProvider.get());

          case 10: // flipboard.cn.ui.screens.home.HomeFeedViewModel 
          return (T) new HomeFeedViewModel(singletonCImpl.bindFeedRepositoryProvider.get(), singletonCImpl.stubAnalyticsHelperProvider.get(), viewModelCImpl.savedStateHandle);

          case 11: // flipboard.cn.ui.screens.home.HomeViewModel 
          // Asks for five singletons, including the ad repository and ad cache, so creating it can
          // trigger the first ad and network setup.
          return (T) new HomeViewModel(singletonCImpl.bindUserRepositoryProvider.get(), singletonCImpl.bindFeedRepositoryProvider.get(), singletonCImpl.configRepositoryImplProvider.get(), singletonCImpl.adRepositoryImplProvider.get(), singletonCImpl.adCacheManagerProvider.get());

          case 12: // flipboard.cn.ui.screens.interaction.InteractionCollectViewModel 
          return (T) new InteractionCollectViewModel(singletonCImpl.bindUserInteractionRepositoryProvider.get(), singletonCImpl.stubAnalyticsHelperProvider.get());

          case 13: // flipboard.cn.ui.screens.comment.InteractionCommentViewModel 
          return (T) new InteractionCommentViewModel(singletonCImpl.bindUserInteractionRepositoryProvider.get(), singletonCImpl.userPreferencesProvider.get(), singletonCImpl.stubAnalyticsHelperProvider.get());

          case 14: // flipboard.cn.ui.screens.interaction.InteractionLikeViewModel 
          return (T) new InteractionLikeViewModel(singletonCImpl.bindUserInteractionRepositoryProvider.get(), singletonCImpl.stubAnalyticsHelperProvider.get());

          case 15: // flipboard.cn.ui.screens.interaction.InteractionReportViewModel 
          return (T) new InteractionReportViewModel(singletonCImpl.bindUserInteractionRepositoryProvider.get(), singletonCImpl.stubAnalyticsHelperProvider.get());

          case 16: // flipboard.cn.ui.screens.login.LoginViewModel 
          return (T) new LoginViewModel(singletonCImpl.bindUserRepositoryProvider.get(), singletonCImpl.sessionManagerProvider.get(), singletonCImpl.socialAccountHelperProvider.get());

          case 17: // flipboard.cn.MainActivityViewModel 
          // Shares repositories and ad objects with HomeViewModel because all four come from
          // cached singleton providers.
          return (T) new MainActivityViewModel(singletonCImpl.bindUserRepositoryProvider.get(), singletonCImpl.configRepositoryImplProvider.get(), singletonCImpl.adRepositoryImplProvider.get(), singletonCImpl.adCacheManagerProvider.get());

          case 18: // flipboard.cn.ui.screens.home.MyFollowViewModel 
          return (T) new MyFollowViewModel(singletonCImpl.bindUserRepositoryProvider.get(), singletonCImpl.bindFeedRepositoryProvider.get());

          case 19: // flipboard.cn.ui.screens.profile.NotificationSettingsViewModel 
          return (T) new NotificationSettingsViewModel(singletonCImpl.userPreferencesProvider.get());

          case 20: // flipboard.cn.ui.screens.notifications.NotificationViewModel 
          // Takes the main ApiService directly rather than a repository; ShareViewModel (27) does
          // the same.
          return (T) new NotificationViewModel(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.bindUserRepositoryProvider.get(), singletonCImpl.stubAnalyticsHelperProvider.get());

          case 21: // flipboard.cn.ui.screens.privacy.PersonalInformationCollectionViewModel 
          return (T) new PersonalInformationCollectionViewModel(singletonCImpl.userPreferencesProvider.get());

          case 22: // flipboard.cn.ui.screens.privacy.PrivacyManagementViewModel 
          return (T) new PrivacyManagementViewModel(singletonCImpl.userPreferencesProvider.get());

          case 23: // flipboard.cn.ui.screens.profile.ProfileEditViewModel 
          return (T) new ProfileEditViewModel(singletonCImpl.bindUserRepositoryProvider.get());

          case 24: // flipboard.cn.ui.screens.profile.ProfileViewModel 
          return (T) new ProfileViewModel(singletonCImpl.bindUserRepositoryProvider.get(), singletonCImpl.bindFeedRepositoryProvider.get(), singletonCImpl.provideDeepLinkHandlerProvider.get());

          case 25: // flipboard.cn.ui.screens.search.SearchViewModel 
          return (T) new SearchViewModel(singletonCImpl.bindSearchRepositoryProvider.get());

          case 26: // flipboard.cn.ui.screens.profile.SettingsViewModel 
          // Receives the application context through the module, not an activity context.
          return (T) new SettingsViewModel(singletonCImpl.bindUserRepositoryProvider.get(), singletonCImpl.sessionManagerProvider.get(), singletonCImpl.stubAnalyticsHelperProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 27: // flipboard.cn.ui.screens.share.ShareViewModel 
          return (T) new ShareViewModel(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.stubAnalyticsHelperProvider.get());

          case 28: // flipboard.cn.ui.screens.privacy.UsageProcessInformationViewModel 
          return (T) new UsageProcessInformationViewModel(singletonCImpl.bindUserRepositoryProvider.get());

          case 29: // flipboard.cn.ui.screens.privacy.UserBasicInformationViewModel 
          return (T) new UserBasicInformationViewModel(singletonCImpl.bindUserRepositoryProvider.get());

          case 30: // flipboard.cn.ui.screens.records.UserReadRecordsViewModel 
          return (T) new UserReadRecordsViewModel(singletonCImpl.bindFeedRepositoryProvider.get(), singletonCImpl.userPreferencesProvider.get(), singletonCImpl.stubAnalyticsHelperProvider.get());

          case 31: // flipboard.cn.ui.screens.video.VideoDetailViewModel 
          // Takes the component's cached ExoPlayer; a second VideoDetailViewModel created from
          // this same component would get the same player.
          return (T) new VideoDetailViewModel(singletonCImpl.bindFeedRepositoryProvider.get(), singletonCImpl.stubAnalyticsHelperProvider.get(), viewModelCImpl.savedStateHandle, viewModelCImpl.provideExoPlayerProvider.get());

          case 32: // androidx.media3.exoplayer.ExoPlayer 
          // Built with the application context; reached only through provideExoPlayerProvider, so
          // its DoubleCheck caches it.
          return (T) PlayerModule_ProvideExoPlayerFactory.provideExoPlayer(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 33: // flipboard.cn.ui.screens.video.VideoFeedViewModel 
          return (T) new VideoFeedViewModel(singletonCImpl.bindFeedRepositoryProvider.get(), singletonCImpl.stubAnalyticsHelperProvider.get());

          case 34: // flipboard.cn.ui.screens.debate.VoteDetailViewModel 
          return (T) new VoteDetailViewModel(singletonCImpl.bindDebateFeedRepositoryProvider.get(), singletonCImpl.sessionManagerProvider.get(), singletonCImpl.stubAnalyticsHelperProvider.get());

          case 35: // flipboard.cn.ui.screens.webview.WebViewViewModel 
          // No dependencies; each request builds a new instance.
          return (T) new WebViewViewModel();

          // Any id outside 0 to 35 ends here with an AssertionError carrying the id.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
