package flipboard.cn.ui.screens.debate;

/**
 * Holds the lazy class key name of {@link VoteDetailViewModel} for the binds module.
 */
public final class VoteDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Keeps the VoteDetailViewModel type referenced so shrinking does not strip or rename it.
   */
  static VoteDetailViewModel keepFieldType;

  /**
   * Must equal the fully qualified name of VoteDetailViewModel, or the lazy key lookup will not
   * match after a rename or move.
   */
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.debate.VoteDetailViewModel";
}
