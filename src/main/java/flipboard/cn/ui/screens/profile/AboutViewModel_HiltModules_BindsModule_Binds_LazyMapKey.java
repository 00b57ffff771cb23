package flipboard.cn.ui.screens.profile;

/**
 * Provides the lazy map key for the 'flipboard.cn.ui.screens.profile.AboutViewModel'
 * entry of the view model binding map.
 */
public final class AboutViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Keeps AboutViewModel from being stripped even though the key is held as a string.
   */
  static AboutViewModel keepFieldType;

  /**
   * Must stay identical to AboutViewModel's fully qualified name.
   */
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.profile.AboutViewModel";
}
