package flipboard.cn.ui.screens.debate;

/**
 * Holds the lazy class key name of {@link VoteDetailViewModel} for the key module.
 */
public final class VoteDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Keeps the VoteDetailViewModel type referenced so shrinking does not strip or rename it.
   */
  static VoteDetailViewModel keepFieldType;

  /**
   * Must match the name in the binds module key, since both maps are keyed by the same class.
   */
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.debate.VoteDetailViewModel";
}
