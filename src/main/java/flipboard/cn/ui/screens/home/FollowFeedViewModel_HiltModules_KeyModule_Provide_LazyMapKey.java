/*
 * Key-module lazy key name for FollowFeedViewModel, with a field of that type.
 */
package flipboard.cn.ui.screens.home;

public final class FollowFeedViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.home.FollowFeedViewModel";

  static FollowFeedViewModel keepFieldType;
}
