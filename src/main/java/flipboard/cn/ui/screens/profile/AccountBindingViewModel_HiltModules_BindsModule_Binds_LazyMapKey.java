package flipboard.cn.ui.screens.profile;

/**
 * Provides the lazy map key for the 'flipboard.cn.ui.screens.profile.AccountBindingViewModel'
 * entry of the view model binding map.
 */
public final class AccountBindingViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Holds the view model type so that shrinking cannot remove the class named below.
   */
  static AccountBindingViewModel keepFieldType;

  /**
   * Must equal AccountBindingViewModel's fully qualified name for the lookup to succeed.
   */
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.profile.AccountBindingViewModel";
}
