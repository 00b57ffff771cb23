package flipboard.cn.ui.screens.privacy;

/**
 * Pairs the binds module's lazy key with the class name it stands for.
 */
public final class UsageProcessInformationViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Type reference for the lazy class key.
  static UsageProcessInformationViewModel keepFieldType;

  /**
   * Must match UsageProcessInformationViewModel's fully qualified name exactly, or lookup by this
   * key fails.
   */
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.privacy.UsageProcessInformationViewModel";
}
