package flipboard.cn.ui.screens.profile;

/**
 * Provides the lazy map key for the 'flipboard.cn.ui.screens.profile.ProfileViewModel'
 * entry of the view model binding map.
 */
public final class ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Keeps ProfileViewModel alive through shrinking while the key is a string.
   */
  static ProfileViewModel keepFieldType;

  /**
   * Must equal ProfileViewModel's fully qualified name.
   */
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.profile.ProfileViewModel";
}
