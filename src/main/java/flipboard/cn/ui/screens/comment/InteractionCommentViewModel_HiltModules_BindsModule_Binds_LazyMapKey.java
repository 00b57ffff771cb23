package flipboard.cn.ui.screens.comment;

/**
 * Holds the class name used as the lazy map key for the bound {@link InteractionCommentViewModel}.
 */
public final class InteractionCommentViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must match the fully qualified name of InteractionCommentViewModel, or the lazy key no longer finds the
   * class.
   */
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.comment.InteractionCommentViewModel";

  /**
   * Keeps a reference to the view model type.
   */
  static InteractionCommentViewModel keepFieldType;
}
