/*
 * Lazy key name for HomeFeedViewModel's key-module entry, plus a field of that type.
 */
package flipboard.cn.ui.screens.home;

public final class HomeFeedViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.home.HomeFeedViewModel";

  static HomeFeedViewModel keepFieldType;
}
