package flipboard.cn.ui.screens.records;

/**
 * Holds the class name used as the lazy map key for the bound {@link UserReadRecordsViewModel}.
 */
public final class UserReadRecordsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must match the fully qualified name of UserReadRecordsViewModel, or the lazy key no longer
   * finds the class.
   */
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.records.UserReadRecordsViewModel";

  /**
   * Keeps a reference to the view model type.
   */
  static UserReadRecordsViewModel keepFieldType;
}
