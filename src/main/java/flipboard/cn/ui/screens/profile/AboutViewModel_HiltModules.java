/*
 * Registers AboutViewModel in two Hilt maps keyed by its class through @LazyClassKey. BindsModule
 * maps the class to the view model itself, typed as ViewModel, and KeyModule maps the same class
 * to the boolean true.
 */
package flipboard.cn.ui.screens.profile;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AboutViewModel_HiltModules {
  private AboutViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AboutViewModel.class)
    public abstract ViewModel binds(AboutViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AboutViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
