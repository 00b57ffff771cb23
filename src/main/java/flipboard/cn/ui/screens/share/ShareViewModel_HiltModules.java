/*
 * Registers ShareViewModel in Dagger's map multibindings. BindsModule puts the view model into a
 * ViewModel map keyed by its class, and KeyModule puts true under that same class key into a
 * Boolean map.
 */
package flipboard.cn.ui.screens.share;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ShareViewModel_HiltModules {
  private ShareViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ShareViewModel.class)
    public abstract ViewModel binds(ShareViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ShareViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
