package flipboard.cn.ui.screens.profile;

/**
 * Provides the lazy map key for the 'flipboard.cn.ui.screens.profile.ProfileViewModel'
 * entry of the view model key map.
 */
public final class ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ProfileViewModel keepFieldType;

  /**
   * Must match the binding map key string exactly.
   */
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.profile.ProfileViewModel";
}
