/*
 * Registers ProfileEditViewModel with Hilt under its class as a @LazyClassKey in two maps.
 * BindsModule maps the key to the view model, typed as ViewModel. KeyModule maps the same key to
 * the boolean true.
 */
package flipboard.cn.ui.screens.profile;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ProfileEditViewModel_HiltModules {
  private ProfileEditViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ProfileEditViewModel.class)
    public abstract ViewModel binds(ProfileEditViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ProfileEditViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
