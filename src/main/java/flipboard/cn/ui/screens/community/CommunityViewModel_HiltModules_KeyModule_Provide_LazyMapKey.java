package flipboard.cn.ui.screens.community;

/**
 * Holds the class name used as the lazy map key for the provided {@link CommunityViewModel} flag.
 */
public final class CommunityViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must match the fully qualified name of CommunityViewModel, or the lazy key no longer finds the
   * class.
   */
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.community.CommunityViewModel";

  /**
   * Keeps a reference to the view model type.
   */
  static CommunityViewModel keepFieldType;
}
