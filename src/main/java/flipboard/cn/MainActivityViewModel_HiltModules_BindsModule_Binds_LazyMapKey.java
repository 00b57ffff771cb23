/*
 * Gives MainActivityViewModel's class name as the string key for the binds map entry.
 */
package flipboard.cn;

public final class MainActivityViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static MainActivityViewModel keepFieldType;

  public static String lazyClassKeyName = "flipboard.cn.MainActivityViewModel";
}
