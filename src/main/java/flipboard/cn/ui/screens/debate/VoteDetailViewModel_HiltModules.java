/*
 * Declares two Dagger modules that register VoteDetailViewModel under its class key in lazy
 * multibound maps. BindsModule maps that key to the view model typed as ViewModel, and KeyModule
 * maps the same key to a boolean.
 */
package flipboard.cn.ui.screens.debate;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Hilt modules that register {@link VoteDetailViewModel} in the lazy ViewModel maps.
 */
public final class VoteDetailViewModel_HiltModules {
  private VoteDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(VoteDetailViewModel.class)
    public abstract ViewModel binds(VoteDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(VoteDetailViewModel.class)
    public static boolean provide() {
      // The boolean entry carries no data beyond its key, and every call returns true.
      return true;
    }
  }
}
