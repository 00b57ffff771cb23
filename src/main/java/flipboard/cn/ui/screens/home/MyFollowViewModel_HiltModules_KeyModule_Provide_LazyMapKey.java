/*
 * Names the key-module lazy key for MyFollowViewModel and keeps a field of that type.
 */
package flipboard.cn.ui.screens.home;

public final class MyFollowViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.home.MyFollowViewModel";

  static MyFollowViewModel keepFieldType;
}
