/*
 * Contributes HomeFeedViewModel to two Dagger class-keyed maps under one lazy key. BindsModule
 * maps it to the instance as a ViewModel, and KeyModule maps it to true.
 */
package flipboard.cn.ui.screens.home;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class HomeFeedViewModel_HiltModules {
  private HomeFeedViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(HomeFeedViewModel.class)
    public abstract ViewModel binds(HomeFeedViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(HomeFeedViewModel.class)
    public static boolean provide() {
      // Always true; only the key matters.
      return true;
    }
  }
}
