package flipboard.cn.ui.config;

/**
 * Holds the class name used as the lazy map key for the bound {@link ConfigViewModel}.
 */
public final class ConfigViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must match the fully qualified name of ConfigViewModel, or the lazy key no longer finds the
   * class.
   */
  public static String lazyClassKeyName = "flipboard.cn.ui.config.ConfigViewModel";

  /**
   * Keeps a reference to the view model type.
   */
  static ConfigViewModel keepFieldType;
}
