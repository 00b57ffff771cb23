/*
 * Supplies WebViewViewModel instances for Dagger; the factory takes no dependencies, so one shared
 * factory is enough, while every get() builds a new view model.
 */
package flipboard.cn.ui.screens.webview;

import dagger.internal.Factory;

public final class WebViewViewModel_Factory implements Factory<WebViewViewModel> {
  @Override
  public WebViewViewModel get() {
    return newInstance();
  }

  public static WebViewViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static WebViewViewModel newInstance() {
    return new WebViewViewModel();
  }

  /**
   * The nested holder class delays creating the shared factory until create() first reads
   * INSTANCE.
   */
  private static final class InstanceHolder {
    static final WebViewViewModel_Factory INSTANCE = new WebViewViewModel_Factory();
  }
}
