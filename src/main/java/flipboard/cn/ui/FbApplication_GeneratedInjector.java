package flipboard.cn.ui;

/**
 * Entry point through which the singleton component injects fields into an FbApplication instance.
 */
public interface FbApplication_GeneratedInjector {
  /**
   * Inject the given object.
   *
   * @param uncheckedFbApplication
   * The object to inject.
   */
  void injectFbApplication(
      FbApplication uncheckedFbApplication);
}
