/*
 * Holds the WebViewViewModel class name as a string for the lazy map key used by the binds entry,
 * next to a static field declared with that class's type.
 */
package flipboard.cn.ui.screens.webview;

public final class WebViewViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static WebViewViewModel keepFieldType;

  public static String lazyClassKeyName = "flipboard.cn.ui.screens.webview.WebViewViewModel";
}
