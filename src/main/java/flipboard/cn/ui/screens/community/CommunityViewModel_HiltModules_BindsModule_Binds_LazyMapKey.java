package flipboard.cn.ui.screens.community;

/**
 * Holds the class name used as the lazy map key for the bound {@link CommunityViewModel}.
 */
public final class CommunityViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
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
