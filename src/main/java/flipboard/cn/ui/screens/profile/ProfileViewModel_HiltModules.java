/*
 * Registers ProfileViewModel in two Hilt maps keyed by its class through @LazyClassKey.
 * BindsModule maps the class to the view model as a ViewModel, and KeyModule maps the same class
 * to the constant true.
 */
package flipboard.cn.ui.screens.profile;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ProfileViewModel_HiltModules {
  private ProfileViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ProfileViewModel.class)
    public abstract ViewModel binds(ProfileViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ProfileViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
