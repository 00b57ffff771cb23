package flipboard.cn.ui.screens.share;

/**
 * Holds the class name used as the lazy map key for the provided {@link ShareViewModel} flag.
 */
public final class ShareViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must match the fully qualified name of ShareViewModel, or the lazy key fails.
   */
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.share.ShareViewModel";

  /**
   * Keeps a reference to the view model type.
   */
  static ShareViewModel keepFieldType;
}
