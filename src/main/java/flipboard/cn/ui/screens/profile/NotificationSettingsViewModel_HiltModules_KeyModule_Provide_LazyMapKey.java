package flipboard.cn.ui.screens.profile;

/**
 * Provides the lazy map key for the 'flipboard.cn.ui.screens.profile.NotificationSettingsViewModel'
 * entry of the view model key map.
 */
public final class NotificationSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static NotificationSettingsViewModel keepFieldType;

  /**
   * Must stay in step with the binding map key string.
   */
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.profile.NotificationSettingsViewModel";
}
