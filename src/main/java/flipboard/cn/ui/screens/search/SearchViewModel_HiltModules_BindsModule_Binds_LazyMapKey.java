package flipboard.cn.ui.screens.search;

/**
 * Holds the class name used as the lazy map key for the bound {@link SearchViewModel}.
 */
public final class SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must match the fully qualified name of SearchViewModel, or the lazy key no longer finds the
   * class.
   */
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.search.SearchViewModel";

  /**
   * Keeps a reference to the view model type.
   */
  static SearchViewModel keepFieldType;
}
