package flipboard.cn.ui.screens.feed;

/**
 * Holds the lazy class key name of {@link FeedBaseViewModel} for the key module.
 */
public final class FeedBaseViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Keeps the FeedBaseViewModel type referenced so shrinking does not strip it.
   */
  static FeedBaseViewModel keepFieldType;

  /**
   * Must match the name in the binds module key for FeedBaseViewModel.
   */
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.feed.FeedBaseViewModel";
}
