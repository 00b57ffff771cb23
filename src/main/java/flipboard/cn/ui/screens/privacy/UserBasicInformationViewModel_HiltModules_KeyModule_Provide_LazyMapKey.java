package flipboard.cn.ui.screens.privacy;

/**
 * Provides the lazy map key for the 'flipboard.cn.ui.screens.privacy.UserBasicInformationViewModel'
 * entry of the view model key map.
 */
public final class UserBasicInformationViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Keeps the view model class reachable under shrinking, because the key itself is only a string.
   */
  static UserBasicInformationViewModel keepFieldType;

  /**
   * Has to match the fully qualified class name exactly, or the key map entry cannot be found.
   */
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.privacy.UserBasicInformationViewModel";
}
