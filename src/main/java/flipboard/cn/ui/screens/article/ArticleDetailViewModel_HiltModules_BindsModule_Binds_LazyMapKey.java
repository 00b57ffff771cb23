package flipboard.cn.ui.screens.article;

/**
 * Holds the class name used as the lazy map key for the bound {@link ArticleDetailViewModel}.
 */
public final class ArticleDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must match the fully qualified name of ArticleDetailViewModel, or the lazy key no longer finds the
   * class.
   */
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.article.ArticleDetailViewModel";

  /**
   * Keeps a reference to the view model type.
   */
  static ArticleDetailViewModel keepFieldType;
}
