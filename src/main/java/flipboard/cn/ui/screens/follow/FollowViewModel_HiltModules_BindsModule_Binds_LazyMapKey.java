/*
 * Ties the lazy key string to FollowViewModel through a field of that type.
 */
package flipboard.cn.ui.screens.follow;

public final class FollowViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.follow.FollowViewModel";

  static FollowViewModel keepFieldType;
}
