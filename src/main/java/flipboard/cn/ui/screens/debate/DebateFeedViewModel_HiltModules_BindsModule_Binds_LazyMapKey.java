package flipboard.cn.ui.screens.debate;

/**
 * Holds the lazy class key name of {@link DebateFeedViewModel} for the binds module.
 */
public final class DebateFeedViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Keeps the DebateFeedViewModel type referenced so shrinking does not strip or rename it.
   */
  static DebateFeedViewModel keepFieldType;

  /**
   * Must equal the fully qualified name of DebateFeedViewModel, or the lazy key lookup will not
   * match after a rename or move.
   */
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.debate.DebateFeedViewModel";
}
