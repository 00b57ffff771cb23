package flipboard.cn.ui.screens.video;

/**
 * Holds the class name used as the lazy map key for the provided {@link VideoDetailViewModel} flag.
 */
public final class VideoDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must match the fully qualified name of VideoDetailViewModel, or the lazy key fails.
   */
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.video.VideoDetailViewModel";

  /**
   * Keeps a reference to the view model type.
   */
  static VideoDetailViewModel keepFieldType;
}
