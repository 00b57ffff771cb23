/*
 * Declares two Dagger modules that key FeedBaseViewModel by its class in lazy multibound maps.
 * BindsModule maps the key to the view model as a ViewModel, and KeyModule maps the same key to a
 * boolean.
 */
package flipboard.cn.ui.screens.feed;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Hilt modules that register {@link FeedBaseViewModel} in the lazy ViewModel maps.
 */
public final class FeedBaseViewModel_HiltModules {
  private FeedBaseViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FeedBaseViewModel.class)
    public abstract ViewModel binds(FeedBaseViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FeedBaseViewModel.class)
    public static boolean provide() {
      // The entry's value holds no information beyond its key, and every call returns true.
      return true;
    }
  }
}
