package flipboard.cn.ui.screens.feed;

/**
 * Holds the lazy class key name of {@link FeedBaseViewModel} for the binds module.
 */
public final class FeedBaseViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Keeps the FeedBaseViewModel type referenced so shrinking does not strip it.
   */
  static FeedBaseViewModel keepFieldType;

  /**
   * Must equal the fully qualified name of FeedBaseViewModel, or the lazy key lookup fails.
   */
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.feed.FeedBaseViewModel";
}
