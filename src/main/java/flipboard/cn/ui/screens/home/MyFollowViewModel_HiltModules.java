/*
 * Puts MyFollowViewModel into two Dagger maps keyed by the same lazy class key. BindsModule
 * exposes the instance as a ViewModel, and KeyModule supplies the value true.
 */
package flipboard.cn.ui.screens.home;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MyFollowViewModel_HiltModules {
  private MyFollowViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MyFollowViewModel.class)
    public abstract ViewModel binds(MyFollowViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MyFollowViewModel.class)
    public static boolean provide() {
      // Fixed true, so only the key's presence tells anything.
      return true;
    }
  }
}
