package flipboard.cn.ui.screens.video;

/**
 * Holds the class name used as the lazy map key for the provided {@link VideoFeedViewModel} flag.
 */
public final class VideoFeedViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must match the fully qualified name of VideoFeedViewModel, or the lazy key fails.
   */
  public static String lazyClassKeyName = "flipboard.cn.ui.screens.video.VideoFeedViewModel";

  /**
   * Keeps a reference to the view model type.
   */
  static VideoFeedViewModel keepFieldType;
}
