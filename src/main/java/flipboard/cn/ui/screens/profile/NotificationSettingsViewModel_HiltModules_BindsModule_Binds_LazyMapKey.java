package flipboard.cn.ui.screens.profile;

/**
 * Provides the lazy map key for the 'flipboard.cn.ui.screens.profile.NotificationSettingsViewModel'
 * entry of the view model binding map.
 */
public final class NotificationSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Reference to the type that stops shrinkers from removing the class named by the key.
   */
  static NotificationSettingsViewModel keepFieldType;

  /**
   * Has to equal NotificationSettingsViewModel's fully qualified name.
   */
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.profile.NotificationSettingsViewModel";
}
