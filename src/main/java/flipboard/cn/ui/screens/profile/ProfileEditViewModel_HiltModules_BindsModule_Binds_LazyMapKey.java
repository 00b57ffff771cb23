package flipboard.cn.ui.screens.profile;

/**
 * Provides the lazy map key for the 'flipboard.cn.ui.screens.profile.ProfileEditViewModel'
 * entry of the view model binding map.
 */
public final class ProfileEditViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Prevents the view model class from being stripped while it is referenced only by name.
   */
  static ProfileEditViewModel keepFieldType;

  /**
   * Must be the exact fully qualified name of ProfileEditViewModel.
   */
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.profile.ProfileEditViewModel";
}
