package flipboard.cn.ui.screens.debate;

/**
 * Holds the lazy class key name of {@link DebateFeedViewModel} for the key module.
 */
public final class DebateFeedViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Keeps the DebateFeedViewModel type referenced so shrinking does not strip or rename it.
   */
  static DebateFeedViewModel keepFieldType;

  /**
   * Must match the name in the binds module key, since both maps are keyed by the same class.
   */
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.debate.DebateFeedViewModel";
}
