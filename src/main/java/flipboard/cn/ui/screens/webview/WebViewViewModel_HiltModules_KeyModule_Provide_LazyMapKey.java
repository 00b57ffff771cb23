/*
 * Holds the WebViewViewModel class name for the lazy map key used by the boolean key entry,
 * mirroring the binds-side holder.
 */
package flipboard.cn.ui.screens.webview;

public final class WebViewViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static WebViewViewModel keepFieldType;

  public static String lazyClassKeyName = "flipboard.cn.ui.screens.webview.WebViewViewModel";
}
