/*
 * Registers AccountBindingViewModel with Hilt through two modules that share one @LazyClassKey.
 * BindsModule's abstract binds() maps the class to the injected view model as a ViewModel, and
 * KeyModule's provide() maps the same class to the constant true.
 */
package flipboard.cn.ui.screens.profile;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AccountBindingViewModel_HiltModules {
  private AccountBindingViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AccountBindingViewModel.class)
    public abstract ViewModel binds(AccountBindingViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AccountBindingViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
