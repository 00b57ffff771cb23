/*
 * Hilt modules that register WebViewViewModel under its class key. BindsModule adds the view model
 * to a map of ViewModel bindings, and KeyModule adds a boolean under the same key to a second map.
 * Both modules must use the same key so the two maps match up.
 */
package flipboard.cn.ui.screens.webview;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WebViewViewModel_HiltModules {
  private WebViewViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(WebViewViewModel.class)
    public abstract ViewModel binds(WebViewViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(WebViewViewModel.class)
    public static boolean provide() {
      // The value is always true; only the key it is stored under carries any meaning.
      return true;
    }
  }
}
