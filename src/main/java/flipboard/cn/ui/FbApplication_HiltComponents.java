/*
 * Declares the application's Dagger component tree as nested abstract classes, plus one builder
 * module per child component. SingletonC is the root, and its builder modules make
 * ActivityRetainedC and ServiceC its children. ActivityRetainedC in turn parents ActivityC and
 * ViewModelC, ActivityC parents FragmentC and ViewC, and FragmentC parents ViewWithFragmentC. Each
 * parent implements an entry-point interface that hands out its child's generic builder, and the
 * matching @Binds method maps that builder to the child's own Builder. Bindings flow downward
 * only: a component sees its ancestors' modules, not those of its siblings or descendants.
 */
package flipboard.cn.ui;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import flipboard.cn.MainActivityViewModel_HiltModules;
import flipboard.cn.MainActivity_GeneratedInjector;
import flipboard.cn.di.DatabaseModule;
import flipboard.cn.di.DispatchersModule;
import flipboard.cn.di.HiltWrapper_AnalyticsModule;
import flipboard.cn.di.HiltWrapper_CoroutineScopesModule;
import flipboard.cn.di.NetworkModule;
import flipboard.cn.di.PlayerModule;
import flipboard.cn.di.RepositoryModule;
import flipboard.cn.di.UtilsModule;
import flipboard.cn.push.PushModule;
import flipboard.cn.ui.config.ConfigViewModel_HiltModules;
import flipboard.cn.ui.screens.article.ArticleDetailViewModel_HiltModules;
import flipboard.cn.ui.screens.comment.InteractionCommentViewModel_HiltModules;
import flipboard.cn.ui.screens.community.CommunityViewModel_HiltModules;
import flipboard.cn.ui.screens.debate.DebateFeedViewModel_HiltModules;
import flipboard.cn.ui.screens.debate.VoteDetailViewModel_HiltModules;
import flipboard.cn.ui.screens.feed.FeedBaseViewModel_HiltModules;
import flipboard.cn.ui.screens.follow.FollowViewModel_HiltModules;
import flipboard.cn.ui.screens.home.FollowFeedViewModel_HiltModules;
import flipboard.cn.ui.screens.home.HomeFeedViewModel_HiltModules;
import flipboard.cn.ui.screens.home.HomeViewModel_HiltModules;
import flipboard.cn.ui.screens.home.MyFollowViewModel_HiltModules;
import flipboard.cn.ui.screens.interaction.InteractionCollectViewModel_HiltModules;
import flipboard.cn.ui.screens.interaction.InteractionLikeViewModel_HiltModules;
import flipboard.cn.ui.screens.interaction.InteractionReportViewModel_HiltModules;
import flipboard.cn.ui.screens.login.LoginViewModel_HiltModules;
import flipboard.cn.ui.screens.notifications.NotificationViewModel_HiltModules;
import flipboard.cn.ui.screens.privacy.DeviceInformationViewModel_HiltModules;
import flipboard.cn.ui.screens.privacy.PersonalInformationCollectionViewModel_HiltModules;
import flipboard.cn.ui.screens.privacy.PrivacyManagementViewModel_HiltModules;
import flipboard.cn.ui.screens.privacy.UsageProcessInformationViewModel_HiltModules;
import flipboard.cn.ui.screens.privacy.UserBasicInformationViewModel_HiltModules;
import flipboard.cn.ui.screens.profile.AboutViewModel_HiltModules;
import flipboard.cn.ui.screens.profile.AccountBindingViewModel_HiltModules;
import flipboard.cn.ui.screens.profile.NotificationSettingsViewModel_HiltModules;
import flipboard.cn.ui.screens.profile.ProfileEditViewModel_HiltModules;
import flipboard.cn.ui.screens.profile.ProfileViewModel_HiltModules;
import flipboard.cn.ui.screens.profile.SettingsViewModel_HiltModules;
import flipboard.cn.ui.screens.records.UserReadRecordsViewModel_HiltModules;
import flipboard.cn.ui.screens.search.SearchViewModel_HiltModules;
import flipboard.cn.ui.screens.share.ShareViewModel_HiltModules;
import flipboard.cn.ui.screens.video.VideoDetailViewModel_HiltModules;
import flipboard.cn.ui.screens.video.VideoFeedViewModel_HiltModules;
import flipboard.cn.ui.screens.webview.WebViewViewModel_HiltModules;
import flipboard.cn.util.DeepLinkHandlerEntryPoint;
import flipboard.cn.util.SocialAccountHelperEntryPoint;

import jakarta.inject.Singleton;

/**
 * A collection of annotated classes that represent each of the Hilt components in the build.
 */
public final class FbApplication_HiltComponents {
  /**
   * Private, so the outer class is never instantiated and only groups the nested components and
   * modules.
   */
  private FbApplication_HiltComponents() {
  }

  /**
   * Leaf component created from FragmentC through ViewWithFragmentCBuilderModule, so it sees
   * fragment, activity, retained and singleton bindings. It installs no modules of its own.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
    /**
     * ViewWithFragmentCBuilderModule binds this Builder to the generic
     * ViewWithFragmentComponentBuilder; every component Builder below follows the same pattern.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Fragment-level component and child of ActivityC. It installs ViewWithFragmentCBuilderModule
   * and implements ViewWithFragmentComponentBuilderEntryPoint, so ViewComponentManager can read
   * the child builder from a FragmentC instance. FragmentEntryPoint exposes the default view model
   * factories at fragment level.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Created from ActivityC through ViewCBuilderModule, next to FragmentC rather than under it. It
   * adds no modules, so its bindings are those of ActivityC and its ancestors.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Component in which view model instances are built, as a child of ActivityRetainedC. Each
   * BindsModule here pairs with a KeyModule for the same view model in ActivityRetainedC, and both
   * lists name the same classes, so keep them in step when adding or removing a view model.
   * PlayerModule is installed only here, so its bindings reach view models but not activities,
   * fragments or the singleton graph.
   */
  @Subcomponent(
      modules = {
          AboutViewModel_HiltModules.BindsModule.class,
          AccountBindingViewModel_HiltModules.BindsModule.class,
          ArticleDetailViewModel_HiltModules.BindsModule.class,
          CommunityViewModel_HiltModules.BindsModule.class,
          ConfigViewModel_HiltModules.BindsModule.class,
          DebateFeedViewModel_HiltModules.BindsModule.class,
          DeviceInformationViewModel_HiltModules.BindsModule.class,
          FeedBaseViewModel_HiltModules.BindsModule.class,
          FollowFeedViewModel_HiltModules.BindsModule.class,
          FollowViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          HomeFeedViewModel_HiltModules.BindsModule.class,
          HomeViewModel_HiltModules.BindsModule.class,
          InteractionCollectViewModel_HiltModules.BindsModule.class,
          InteractionCommentViewModel_HiltModules.BindsModule.class,
          InteractionLikeViewModel_HiltModules.BindsModule.class,
          InteractionReportViewModel_HiltModules.BindsModule.class,
          LoginViewModel_HiltModules.BindsModule.class,
          MainActivityViewModel_HiltModules.BindsModule.class,
          MyFollowViewModel_HiltModules.BindsModule.class,
          NotificationSettingsViewModel_HiltModules.BindsModule.class,
          NotificationViewModel_HiltModules.BindsModule.class,
          PersonalInformationCollectionViewModel_HiltModules.BindsModule.class,
          PlayerModule.class,
          PrivacyManagementViewModel_HiltModules.BindsModule.class,
          ProfileEditViewModel_HiltModules.BindsModule.class,
          ProfileViewModel_HiltModules.BindsModule.class,
          SearchViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          ShareViewModel_HiltModules.BindsModule.class,
          UsageProcessInformationViewModel_HiltModules.BindsModule.class,
          UserBasicInformationViewModel_HiltModules.BindsModule.class,
          UserReadRecordsViewModel_HiltModules.BindsModule.class,
          VideoDetailViewModel_HiltModules.BindsModule.class,
          VideoFeedViewModel_HiltModules.BindsModule.class,
          VoteDetailViewModel_HiltModules.BindsModule.class,
          WebViewViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    // ViewModelCBuilderModule is installed in ActivityRetainedC, so each ViewModelC built from
    // this Builder hangs under the retained component and cannot see ActivityC bindings.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Activity component and child of ActivityRetainedC. It installs the builder modules for
   * FragmentC and ViewC and implements the matching builder entry points, which the component
   * managers use to create those children from it. Implementing MainActivity_GeneratedInjector
   * puts MainActivity's member injection here, so MainActivity can draw on this component and
   * every ancestor.
   */
  @Subcomponent(
      modules = {
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  public abstract static class ActivityC implements ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent, MainActivity_GeneratedInjector {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Component between SingletonC and ActivityC. It holds every view model KeyModule, the
   * saved-state and retained-lifecycle modules, and the builder modules for ActivityC and
   * ViewModelC, so activity and view model components are siblings beneath it.
   * ActivityComponentManager obtains the ActivityC builder through
   * ActivityComponentBuilderEntryPoint on this class.
   */
  @Subcomponent(
      modules = {
          AboutViewModel_HiltModules.KeyModule.class,
          AccountBindingViewModel_HiltModules.KeyModule.class,
          ArticleDetailViewModel_HiltModules.KeyModule.class,
          CommunityViewModel_HiltModules.KeyModule.class,
          ConfigViewModel_HiltModules.KeyModule.class,
          DebateFeedViewModel_HiltModules.KeyModule.class,
          DeviceInformationViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          FeedBaseViewModel_HiltModules.KeyModule.class,
          FollowFeedViewModel_HiltModules.KeyModule.class,
          FollowViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_ActivitySavedStateHandleModule.class,
          HomeFeedViewModel_HiltModules.KeyModule.class,
          HomeViewModel_HiltModules.KeyModule.class,
          InteractionCollectViewModel_HiltModules.KeyModule.class,
          InteractionCommentViewModel_HiltModules.KeyModule.class,
          InteractionLikeViewModel_HiltModules.KeyModule.class,
          InteractionReportViewModel_HiltModules.KeyModule.class,
          LoginViewModel_HiltModules.KeyModule.class,
          MainActivityViewModel_HiltModules.KeyModule.class,
          MyFollowViewModel_HiltModules.KeyModule.class,
          NotificationSettingsViewModel_HiltModules.KeyModule.class,
          NotificationViewModel_HiltModules.KeyModule.class,
          PersonalInformationCollectionViewModel_HiltModules.KeyModule.class,
          PrivacyManagementViewModel_HiltModules.KeyModule.class,
          ProfileEditViewModel_HiltModules.KeyModule.class,
          ProfileViewModel_HiltModules.KeyModule.class,
          SearchViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          ShareViewModel_HiltModules.KeyModule.class,
          UsageProcessInformationViewModel_HiltModules.KeyModule.class,
          UserBasicInformationViewModel_HiltModules.KeyModule.class,
          UserReadRecordsViewModel_HiltModules.KeyModule.class,
          VideoDetailViewModel_HiltModules.KeyModule.class,
          VideoFeedViewModel_HiltModules.KeyModule.class,
          VoteDetailViewModel_HiltModules.KeyModule.class,
          WebViewViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Created directly from SingletonC through ServiceCBuilderModule, so its only inherited bindings
   * are the singleton ones; it installs no modules.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Root of the tree. Its application-wide modules, including PushModule, whose PushManager
   * provision is the factory in flipboard.cn.push, are visible to every descendant. It installs
   * the builder modules of its two children, ActivityRetainedC and ServiceC, and implements both
   * builder entry points. Carrying both the jakarta and javax Singleton annotations lets bindings
   * scoped with either one be held here. FbApplication_GeneratedInjector places FbApplication's
   * member injection on this component, and DeepLinkHandlerEntryPoint and
   * SocialAccountHelperEntryPoint expose bindings to callers that obtain them by entry point.
   */
  @Component(
      modules = {
          ApplicationContextModule.class,
          DatabaseModule.class,
          DispatchersModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          HiltWrapper_AnalyticsModule.class,
          HiltWrapper_CoroutineScopesModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          NetworkModule.class,
          PushModule.class,
          RepositoryModule.class,
          UtilsModule.class
      }
  )
  @Singleton
  @javax.inject.Singleton
  public abstract static class SingletonC implements FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent, FbApplication_GeneratedInjector, DeepLinkHandlerEntryPoint, SocialAccountHelperEntryPoint {
  }

  /**
   * Each builder module declares one child through subcomponents and binds that child's Builder to
   * Hilt's generic builder type. Whichever component installs the module becomes the child's
   * parent; FragmentC installs this one.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed by ActivityC, so FragmentC is always created beneath an activity component.
   */
  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Also installed by ActivityC, which makes ViewC a sibling of FragmentC.
   */
  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed by ActivityRetainedC rather than ActivityC; this placement keeps activity bindings
   * out of view model components.
   */
  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    /**
     * Installed by ActivityRetainedC, and returned through the ActivityComponentBuilderEntryPoint
     * it implements.
     */
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    /**
     * Installed by SingletonC; the retained builder entry point on SingletonC returns the builder
     * bound here.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    /**
     * Installed by SingletonC; ServiceComponentManager reads this builder through
     * ServiceComponentBuilderEntryPoint on SingletonC.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }
}
