/*
 * Registers VideoFeedViewModel with Dagger's class-keyed maps. BindsModule binds the view model as
 * a ViewModel entry under its class, and KeyModule adds true under that same key to a Boolean map.
 */
package flipboard.cn.ui.screens.video;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class VideoFeedViewModel_HiltModules {
  private VideoFeedViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(VideoFeedViewModel.class)
    public abstract ViewModel binds(VideoFeedViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(VideoFeedViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
