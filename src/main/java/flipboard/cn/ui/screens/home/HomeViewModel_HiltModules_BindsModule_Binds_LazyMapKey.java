/*
 * Binds-side lazy key name for HomeViewModel, with a field of that type.
 */
package flipboard.cn.ui.screens.home;

public final class HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.home.HomeViewModel";

  static HomeViewModel keepFieldType;
}
