/*
 * Declares two Dagger modules that put DebateFeedViewModel under its class key in lazy multibound
 * maps. BindsModule maps that key to the view model as a ViewModel, and KeyModule maps the same
 * key to a boolean.
 */
package flipboard.cn.ui.screens.debate;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Hilt modules that register {@link DebateFeedViewModel} in the lazy ViewModel maps.
 */
public final class DebateFeedViewModel_HiltModules {
  private DebateFeedViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DebateFeedViewModel.class)
    public abstract ViewModel binds(DebateFeedViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DebateFeedViewModel.class)
    public static boolean provide() {
      // The boolean entry carries nothing beyond its key, and every call returns true.
      return true;
    }
  }
}
