/*
 * Registers FollowViewModel in two Dagger class-keyed maps that share one lazy key. BindsModule
 * maps the key to the ViewModel itself, upcast to androidx ViewModel, and KeyModule maps it to
 * true.
 */
package flipboard.cn.ui.screens.follow;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FollowViewModel_HiltModules {
  private FollowViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FollowViewModel.class)
    public abstract ViewModel binds(FollowViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FollowViewModel.class)
    public static boolean provide() {
      // The value is constant, so the entry tells only that the key exists.
      return true;
    }
  }
}
