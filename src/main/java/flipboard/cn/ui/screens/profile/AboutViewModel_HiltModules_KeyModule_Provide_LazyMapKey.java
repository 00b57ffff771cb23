package flipboard.cn.ui.screens.profile;

/**
 * Provides the lazy map key for the 'flipboard.cn.ui.screens.profile.AboutViewModel'
 * entry of the view model key map.
 */
public final class AboutViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AboutViewModel keepFieldType;

  /**
   * Has to match the name used by the binding map key for the same view model.
   */
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.profile.AboutViewModel";
}
