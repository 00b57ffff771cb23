/*
 * Binds-side lazy key name for FollowFeedViewModel, with a field of that type.
 */
package flipboard.cn.ui.screens.home;

public final class FollowFeedViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.home.FollowFeedViewModel";

  static FollowFeedViewModel keepFieldType;
}
