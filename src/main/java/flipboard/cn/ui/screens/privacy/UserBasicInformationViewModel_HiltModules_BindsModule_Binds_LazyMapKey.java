package flipboard.cn.ui.screens.privacy;

/**
 * Provides the lazy map key for the 'flipboard.cn.ui.screens.privacy.UserBasicInformationViewModel'
 * entry of the view model binding map.
 */
public final class UserBasicInformationViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Typed as the view model so that shrinkers keep the class while the map is keyed by its name
   * string rather than by a Class reference.
   */
  static UserBasicInformationViewModel keepFieldType;

  /**
   * Must equal the view model's fully qualified name, since lazy class keys are matched by name.
   */
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.privacy.UserBasicInformationViewModel";
}
