/*
 * Gives MainActivityViewModel's class name as the string key for the provide map entry.
 */
package flipboard.cn;

public final class MainActivityViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static MainActivityViewModel keepFieldType;

  public static String lazyClassKeyName = "flipboard.cn.MainActivityViewModel";
}
