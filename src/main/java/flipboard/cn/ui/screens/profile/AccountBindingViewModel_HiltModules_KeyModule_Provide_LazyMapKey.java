package flipboard.cn.ui.screens.profile;

/**
 * Provides the lazy map key for the 'flipboard.cn.ui.screens.profile.AccountBindingViewModel'
 * entry of the view model key map.
 */
public final class AccountBindingViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AccountBindingViewModel keepFieldType;

  /**
   * Must match the binding map key name for this view model.
   */
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.profile.AccountBindingViewModel";
}
