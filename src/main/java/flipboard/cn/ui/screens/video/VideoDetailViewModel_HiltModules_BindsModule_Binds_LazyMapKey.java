package flipboard.cn.ui.screens.video;

/**
 * Holds the class name used as the lazy map key for the bound {@link VideoDetailViewModel}.
 */
public final class VideoDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must match the fully qualified name of VideoDetailViewModel, or the lazy key fails.
   */
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.video.VideoDetailViewModel";

  /**
   * Keeps a reference to the view model type.
   */
  static VideoDetailViewModel keepFieldType;
}
