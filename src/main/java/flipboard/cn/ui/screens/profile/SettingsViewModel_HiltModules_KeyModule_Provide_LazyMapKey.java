package flipboard.cn.ui.screens.profile;

/**
 * Holds the class name used as the lazy map key for the provided {@link SettingsViewModel} flag.
 */
public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must match the fully qualified name of SettingsViewModel, or the lazy key no longer finds the
   * class.
   */
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.profile.SettingsViewModel";

  /**
   * Keeps a reference to the view model type.
   */
  static SettingsViewModel keepFieldType;
}
