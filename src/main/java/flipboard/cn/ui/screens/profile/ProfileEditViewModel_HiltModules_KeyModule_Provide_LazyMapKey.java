package flipboard.cn.ui.screens.profile;

/**
 * Provides the lazy map key for the 'flipboard.cn.ui.screens.profile.ProfileEditViewModel'
 * entry of the view model key map.
 */
public final class ProfileEditViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ProfileEditViewModel keepFieldType;

  /**
   * Must match the binding map key for the same class.
   */
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.profile.ProfileEditViewModel";
}
