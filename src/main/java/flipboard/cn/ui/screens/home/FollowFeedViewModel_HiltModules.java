/*
 * Puts FollowFeedViewModel into two Dagger maps under one lazy class key. The binds module
 * contributes the instance as a ViewModel, and the key module contributes true.
 */
package flipboard.cn.ui.screens.home;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FollowFeedViewModel_HiltModules {
  private FollowFeedViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FollowFeedViewModel.class)
    public abstract ViewModel binds(FollowFeedViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FollowFeedViewModel.class)
    public static boolean provide() {
      // Fixed value; callers learn only that the key is present.
      return true;
    }
  }
}
