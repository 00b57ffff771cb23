/*
 * Names KeyModule's lazy map key for FollowViewModel and keeps a field of that type.
 */
package flipboard.cn.ui.screens.follow;

public final class FollowViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.follow.FollowViewModel";

  static FollowViewModel keepFieldType;
}
